/*
 * Converts XML document parts, read as dom4j trees from files under basePath, into the editor's
 * text model: paragraphs, runs, fields, tables, list levels, hyperlinks, bookmarks, revisions,
 * comments, notes, text boxes and document metadata. Text is never written directly; appendTextRun
 * buffers each run's string and attribute set in borderBuilder while advancing position, and
 * advanceSequence flushes that buffer through writeRowObjects as one paragraph row into the sheet
 * chosen by the current mode or table depth. setLevel must run before a story is read, because it
 * fixes the mode and the base offset that position starts from. Tables and fields nest through
 * explicit stacks that each reader pushes on entry and pops on exit, so these calls must stay
 * balanced.
 */
package emo.fc.export2;

import app.solid.ListLevel;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.shape.ShapeReaderBase;
import emo.fc.ListFormatState;
import emo.fc.html.AttributeState;
import emo.fc.html.HtmlUtils;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Element;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.number.NumberUtil2;
import emo.fc.export.ValueParser;
import emo.fc.export2.ReaderSupport;
import emo.fc.rtf.CharBuffer;
import emo.fc.rtf.StyleRecord;
import emo.fc.f.writer.FieldChars;
import text.chars.CharCodes;
import app.solid.PinYinInfo;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.wp.model.WPAttributeUtil;
import static emo.fc.html.HtmlUtils.isNotEmpty;
import app.solid.BulletCellObject;
import app.table.model.Table;
import emo.commonkit.Units;
import text.chars.TextConstants;
import java.util.Random;
import app.ui.labels2.DocumentLabels;
import emo.fc.table.BookmarkSupport;
import emo.resource.object.slide.ActionSlideConstanceObj;
import java.io.File;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonkit.BitFlags;
import emo.ss.model.data.Name;
import app.editor.ShapeObject;
import doc.model.api.Element2;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.TextUtils2;
import emo.interfacekit.table.TableFactory;
import emo.wp.pastelink.PasteLinkHandler;
import java.util.Enumeration;
import emo.ebeans.Theme;
import java.io.FileInputStream;
import orge.dom4j.io.ESAXReader;
import app.editor.ShapeEditor;
import emo.commonkit.TextAttrUtil;
import emo.graphics.objects.SolidObject;
import emo.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.doors.info.DoorsInfoAccessor;
import emo.fc.export.shape.DocumentDrawingReader;
import emo.fc.export.shape.ShapeReaderBase;
import emo.fc.export.shape.HeaderFooterDrawingReader;
import emo.resource.object.PropertiesConstantsObj;
import orge.dom4j.Node;

// 读取文档中单元格、段落、边框及域属性的抽象基类
public abstract class AbstractCellStyleReader {
    /**
     * Number of entries on fieldStack. appendText, closeCurrentItem, closeField and restoreCurrent
     * all read the innermost field at count - 1. beginField and endField move this counter
     * together with depth, but appendHyperlink raises only count, so the two counters are not
     * interchangeable.
     */
    private int count;
    protected HashMap<Integer, ESimpleAttributeSet> paragraphAttrMap;
    /**
     * Most field helpers point this at the entry they are working on before they call
     * shouldShowField, because shouldShowField reads the field type from here rather than from a
     * parameter.
     */
    private CommentField currentField; //当前域
    protected HashMap<Integer, ESimpleAttributeSet> characterAttrMap;
    /**
     * Created by handleFieldPhase(0) for each shown field. The separator and end phases fetch it
     * again as the last element of fieldObjects through popField, so it always refers to the
     * innermost open Field at those points.
     */
    private Field currentField2; //与当前域关联的Field对象
    /**
     * Next free row in sheet column 64, where handleFieldPhase stores each new Field. The row is
     * also saved on the Field as its own column before the counter is incremented, so consecutive
     * fields occupy consecutive rows.
     */
    private int fieldColumn;
    protected Element bodyElement;
    protected boolean inTable;
    protected int cellCount;
    /**
     * Set by appendText when text reaches the code part of a type 86 field, and cleared by
     * endField when such a field closes. While it is set, shouldShowField shows type 66 fields and
     * applyHyperlinkState turns bookmark links into fields; it also lets appendText strip based
     * style 85 from results of types 66 and 71.
     */
    private boolean dirtyFlag;
    private IntList rowMarks;
    private int markIndex;
    /**
     * True for stories 0 to 4 and false for 5 and 6, as setLevel assigns it. applyParaProperties
     * falls back to the default style record only while this is true, so comment and text box
     * paragraphs never receive that fallback.
     */
    protected boolean autoFit = true;
    private Vector<String> linkNames; //OLE链接标识集
    protected Hashtable<String, Integer> styleIndexes;
    private Vector<Long> linkStarts; //OLE域开始的位置集
    /**
     * Maps a list's index to the identifier of its parent list. readAutoNumbering fills it, and
     * applyBookmarkCells resolves each entry only after every list of the document has been
     * assigned its index.
     */
    private Hashtable<Integer, String> columnNames;
    /**
     * Parallel to linkNames: the position reached when the OLE field was closed. restoreLinks
     * passes it, together with the matching linkStarts entry, to the paste-link handler, and
     * requires it to be greater than the start.
     */
    private Vector<Long> ids;
    /**
     * Picture-bullet references that cannot be resolved while list levels are read.
     * readCellAttributes records one per ListLevel, and resolvePendingNames later turns each into
     * the level's number text through drawingModel.
     */
    private HashMap<ListLevel, String> fieldNameMap;
    /**
     * Parallel to linkNames: link type 1 when the field code carries the r switch, and 0 when it
     * carries the t or h switch instead.
     */
    private IntList auxState;
    protected Vector<String> styleNames;
    /**
     * List identifier to the row of that list in sheet column 52. Each readAutoNumbering call
     * rebuilds it, and applyParaProperties uses it to turn a paragraph's numbering reference into
     * a list index.
     */
    private Hashtable<String, Integer> nameIndex;
    protected IntList rowIndexes;
    /**
     * Parallel to linkNames. parseOleLink always adds -1 here, and restoreLinks passes that value
     * through unchanged as the connection type of the link pair.
     */
    private IntList fontIdSet;
    protected IntList columnIndexes;
    protected Hashtable<String, Integer> columnOffsets;
    private int rowIndex;
    /**
     * Font identifier to font name, filled by loadFonts and consulted by getFontOrDefault; an
     * identifier missing here makes the caller fall back to a theme font.
     */
    protected HashMap<String, String> fieldValues = new HashMap<String,String>();
    /**
     * Style name to style element. applyStyleRef and applyBasedStyle use it to walk a table
     * style's based-on chain before applying the table's own properties.
     */
    protected HashMap<String, Element> styleElements;
    /**
     * Sheet of the table being read. readTable swaps in a fresh sheet for every table and, when a
     * nested table ends, restores the parent's sheet from cellList.
     */
    private Worksheet styleSheet;
    /**
     * Holds revision start identifiers rather than author names, in the same order as
     * revisionRanges. Both lists are always changed at the same index, so position i in one
     * describes the same revision as position i in the other.
     */
    private ArrayList<String> revisionAuthors;
    protected DoorsSheet attachCells;
    private ArrayList<int[]> revisionRanges;
    /**
     * Workbook that owns every table sheet; readTable takes it from context or, for the first
     * table of a document without one, creates it and stores it back into context.
     */
    private SpreadsheetBook extAttrTable;
    protected DoorsSheet sourceSheet;
    /**
     * Run attributes saved when a sentence property is read inside a revision.
     * applyRevisionsWithNote registers and links them into the revised run a single time and then
     * sets this back to null.
     */
    private ESimpleAttributeSet defaultAttrs;
    /**
     * Cell attribute library of extAttrTable. applyCellAttrs and readColumnAttributes turn the
     * scratch cellAttr into a shared attribute index through it.
     */
    protected CellAttrSource attrPool;
    public DoorsSheet sheet;
    private ESimpleAttributeSet baseAttrs;
    /**
     * Scratch cell attributes reused for every cell and every table. applyCellAttrs and
     * applyStyleRef clear it first, so its contents are only meaningful until the next cell or
     * table starts.
     */
    private DCellAttr cellAttr;
    public DoorsSheet targetSheet;
    protected HashMap<String, Element> commentElements;
    /**
     * Per-table stack of column marks. readTable pushes 0, parseCell overwrites the top with the
     * column of each cell, parseRow resets it to 0 after a row, and findFreeColumn and
     * applyCellAttrs append further entries to it.
     */
    private IntList columnSpanMarks;
    public WPDocument document2;
    /**
     * Comment identifier to the position where its region began. applyRefAttribute only fills an
     * entry that is still missing, and createComments reads it as the start of the comment anchor.
     */
    private HashMap<String, Long> bookmarkPositions;
    /**
     * Per-table stack whose top is the widest column mark seen so far in that table. readTable
     * pushes 1, parseRow raises the top after each row, and readTable uses the top as the table's
     * last column before popping it.
     */
    private IntList borderAttr;
    protected WPStyleManager styleManager;  //样式管理
    private HashMap<String, Long> bookmarkEndPositions;
    /**
     * Stack of parent table sheets, saved by readTable while a nested table is being read and
     * popped when it ends.
     */
    private Vector<Worksheet> cellList;
    protected DoorsWorkbook context;
    /**
     * Paragraph identifier to the index that parseBodyElements passed to readElement; it is only
     * filled for docType 34.
     */
    protected HashMap<String, Integer> columnIndexMap;
    /**
     * Parallel to names and cellStyle: the 0-based list level of each numbering reference deferred
     * from a heading style by applyParaProperties.
     */
    private IntList attrSink;
    protected SharedAttrLib sharedAttrs;
    /**
     * Key in defaultStyleStore of the style record that applyParaProperties adds when a paragraph
     * falls back to the default style.
     */
    protected int defaultStyleIndex = 251;
    /**
     * Stack of the parents' merge-range vectors; readTable pushes the current vector before giving
     * a nested table a new one and pops it afterwards.
     */
    private Vector<Vector<BasicRange>> rangeGroups;
    protected Vector<String> oleBookmarks = new Vector<String>();
    /**
     * Merged ranges of the current table, added by applyCellAttrs and handed to the table sheet
     * when the table ends. parseCell removes the most recent range when the cell that started it
     * turns out to have no content.
     */
    private Vector<BasicRange> ranges;
    /**
     * True only while createComments parses a comment body. The first paragraph flushed in mode 5
     * then receives the comment title run in front, after which advanceSequence clears the flag.
     */
    private boolean hasContent;
    /**
     * When positive, the width in points given to an outermost table that has neither an absolute
     * cell width nor a table width of its own.
     */
    private float scale;
    /**
     * Table nesting depth, 0 outside tables. While it is above 0, advanceSequence writes each
     * paragraph into the next content row of the current table's cellAttrTable instead of a story
     * sheet.
     */
    private int lastIndex;
    /**
     * Per-table flag that becomes true once any cell of that table gives an absolute width. Until
     * then applyCellAttrs derives each cell width from the column widths collected in blockMarks.
     */
    private Vector<Boolean> flags;
    /**
     * Title text of the comment being read, built by createComments; advanceSequence places it in
     * front of the comment's first paragraph.
     */
    protected String commentText;
    /**
     * Saved blockMarks of parent tables; readTable pushes and pops them so each table keeps its
     * own column widths.
     */
    private Vector<IntList> markStacks;
    protected boolean pageMarkerEnabled;
    /**
     * Column widths of the current table in thousandths of a point, in column order.
     * readColumnAttributes appends them and applyCellAttrs sums them across a cell's span.
     */
    private IntList blockMarks;
    protected Element currentPropsElement;
    private IntList markStack;
    /**
     * Offset of the next character. appendTextRun adds each run's length, and setLevel gives every
     * story its own base, so offsets taken in different stories never overlap.
     */
    protected long position;    //当前位置
    protected HashMap<String, Element> elementMap;
    /**
     * Offset where the buffered, not yet written paragraph starts. writeRowObjects returns the new
     * end, which advanceSequence stores both here and in position.
     */
    protected long lastPos;
    /**
     * Story kind chosen by setLevel; advanceSequence and markBorderUsage switch on it to pick a
     * target sheet and a usage flag.
     */
    protected int mode;
    private boolean handled;
    /**
     * Hyperlinks keyed by the second argument passed to createLink. Region starts and ends look
     * them up by the region identifier to begin or end a link.
     */
    public Hashtable<String, HyperLink> hyperlinks;
    public Hashtable<String, HyperLink> bookmarkLinks;
    /**
     * For docType 33 only, tip text keyed by the name argument of createLink.
     */
    public Hashtable<String, String> linkTargets;
    /**
     * Target frame text keyed like hyperlinks. At the start of a link applyHyperlinkState copies
     * the matching entry into currentLinkName.
     */
    protected Hashtable<String, String> linkTargets2;
    private ESimpleAttributeSet currentSet;
    public ShapeFactory shape;
    public ShapeReaderBase drawingModel;
    protected boolean isBlockOrValueCell;
    /**
     * Target frame text of the link being read. At the link's end, a based style whose index
     * equals the style of this name is dropped from the following runs.
     */
    private String currentLinkName;
    protected Vector<HyperLink> hyperlinkList;
    protected Vector<String> names;
    /**
     * First row of story content not yet claimed by a comment or text box. createComments and
     * applyTextBoxes compare it with cellEnd and move it up to cellEnd after each one they finish.
     */
    protected int defaultWidth = 251;
    /**
     * First row of note content not yet claimed. setLevel 3 and 4 start it at defaultRowHeight,
     * and insertGraphics and insertCharts move it up to noteEnd after each note.
     */
    protected int defaultHeight = 111;
    public String lengthUnit = "pt"; // 文档长度单位(缺省为pt)
    /**
     * Multiplied into every absolute length read from the parts. With unit mm it is
     * 2.834627813368105, so a value of 10 becomes about 28.35 points.
     */
    public double scaleFactor = 1d; // 比例因子(缺省为1.0)
    protected Vector<String> bookmarkNames = new Vector<String>();
    /**
     * Row in sheet column 30 of the hyperlink whose text is being read, or -1 outside links.
     * applyAutoshape copies it into attribute 32728 of each run inside the link.
     */
    public int lastIndex2 = -1;
    /**
     * First position seen for each region name; only the first recordPosition call for a name
     * writes it. Together with lastPositions it gives the ranges that restoreBookmarks and
     * restoreLinks use.
     */
    protected Hashtable<String, Long> firstPositions = new Hashtable<String, Long>();
    protected Hashtable<String, Long> lastPositions = new Hashtable<String, Long>();
    protected Vector<String> bookmarkTypes = new Vector<String>();
    protected Vector<String> bookmarkTargets = new Vector<String>();
    /**
     * Region identifier to its type string, written at the region start by parseFieldDef so that
     * applyRefAttribute can handle the matching region end.
     */
    protected Hashtable<String, String> attrValues = new Hashtable<String, String>();
    private Vector<CommentField> fieldStack = new Vector<CommentField>(); //记录域信息
    /**
     * Stack of Field objects for fields that are open and shown; its last element is the innermost
     * one and popFieldObject removes it.
     */
    private Vector<Field> fieldObjects = new Vector<Field>();
    /**
     * Outermost fields, added by handleFieldPhase when a field starts while no other Field is
     * open.
     */
    protected Vector<Field> fieldRefs = new Vector<Field>();
    /**
     * Maps each Field back to the CommentField it was built from, so linkFieldToPrevious can read
     * the enclosing field's start and end positions.
     */
    private Hashtable<Field, CommentField> fieldItems = new Hashtable<Field, CommentField>();
    /**
     * Base offset for comment and text box stories. The high 32 bits count comments and text boxes
     * read so far; the low 32 bits, cleared before each one, hold the running end that
     * advanceSequence stores. The initial value is the 2^60 block after the four that setLevel
     * gives stories 1 to 4.
     */
    protected long flagBits = 0x5000000000000000L;
    protected int startColumn = 251;
    protected int endColumn = 251;
    protected int startRow = 111;
    protected int endRow = 111;
    protected boolean autoRowHeight = true;
    protected AttributeState attributeState = new AttributeState();
    /**
     * Attributes for the next run. Buffered runs keep a reference to the set they were given, so
     * code that changes it for a single run copies it first; pushAttributes and popAttributes save
     * and restore it around nested content.
     */
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
    private Stack<ESimpleAttributeSet> attrStack = new Stack<ESimpleAttributeSet>(); //属性存储栈
    private Vector<Element> imageElements = new Vector<Element>();
    private Vector<Element> chartElements = new Vector<Element>();
    private Vector<Long> imagePositions = new Vector<Long>();
    private Vector<Long> chartOffsets = new Vector<Long>();
    protected HashMap<String, String> styleAliases = new HashMap<String, String>();
    /**
     * Style indices used by paragraphs and runs, each added once when a based style is set.
     */
    protected IntList lineMarks = new IntList();
    protected IntObjectMap borderMap = new IntObjectMap(12);
    /**
     * Style index to StyleRecord. applyStyleReference copies a record's attributes, and
     * applyParaProperties falls back to the record at defaultStyleIndex.
     */
    protected IntObjectMap defaultStyleStore = new IntObjectMap(12);
    /**
     * Scratch builder shared by readPatternColors and buildLineStyle. Each of them resets it
     * before use, so a returned array must be consumed before the next call.
     */
    private LayoutEngine borderSpec = new LayoutEngine(9);
    /**
     * Border settings for paragraphs, built by readParagraphBorders, and shadow settings for
     * character borders, built by applyCharacterProperties; both reset it first.
     */
    protected LayoutEngine borderSettings = new LayoutEngine(24);
    private ListFormatState listFormatState = new ListFormatState();
    private int lastColumn = 251;
    private Hashtable<String, Bookmark> bookmarkMap2 = new Hashtable<String, Bookmark>();
    private Hashtable<String, Long> bookmarkIds = new Hashtable<String, Long>();
    private Hashtable<String, Long> bookmarkEndIds = new Hashtable<String, Long>();
    public FcShapeLayout shapeLayout = new FcShapeLayout();
    protected boolean[] usedFlags = new boolean[7];
    public String docTitle;
    public String mediaType;
    public int docType; //文档类型

    /**
     * Stores the three arguments and then calls initFromElement, which reads the rules and
     * extension parts through basePath.
     */
    public AbstractCellStyleReader(String docTitle, String mediaType, int docType) {
        this.docTitle = docTitle;
        this.mediaType = mediaType;
        this.docType = docType;
        initFromElement();
    }

    /**
     * Attaches currentField2 to the field opened just before it. It proceeds only when that field
     * is still open (end position -1) and began earlier. The new field then becomes its first
     * child or, when children exist, the sibling after the last child. Example: inside field A
     * that already holds child B, a new field C becomes B's next field and records B as its
     * previous field.
     */
    private void linkFieldToPrevious() {
        try {
            if (this.fieldObjects.size() > 1) {
                Field lastFld = this.fieldObjects.elementAt(this.fieldObjects.size() - 2);
                CommentField entry = this.fieldItems.get(lastFld);
                if ((lastFld == null) || (entry == null) ||
                    (this.currentField.startPosition <= entry.startPosition) || (entry.endPosition != -1)) {
                    return;
                }
                if (lastFld.getChild(document2) != null) {
                    lastFld = lastFld.getChild(document2);
                    while (lastFld.getNextField(document2) != null) {
                        lastFld = lastFld.getNextField(document2);
                    }
                    lastFld.setNextField(this.currentField2);
                    this.currentField2.setPreField(lastFld);
                } else {
                    lastFld.setChild(this.currentField2);
                    this.currentField2.setParent(lastFld);
                }
            }
        } catch (Exception exc) {
            FcShapeLayout.logException(exc); //记录log信息
        }
    }

    /**
     * 关闭当前域
     */
    private void closeCurrentItem() {
        // Moves the innermost field from its code part to its result part. Phase 20 and the
        // separator offset are recorded first, because handleFieldPhase(1) appends the separator
        // marker, which advances position, and then places the middle position one past the
        // recorded offset.
        if (this.count > 0) {
            this.currentField = this.fieldStack.elementAt(this.count - 1);
            this.currentField.phase = 20;
            this.currentField.separatorPosition = this.position;
            if (this.currentField.hasSeparator && shouldShowField()) {
                this.handleFieldPhase(1);
            }
        }
    }

    /**
     * 判断当前域是否需要显示
     *
     * @return true  需显示   <br>
     * false 不显示<br>
     */
    private boolean shouldShowField() {
        // Reads currentField, so every caller must point it at the field in question first. Types
        // 62, 69 and 107 are never shown, type 66 only while dirtyFlag is set, and every other
        // type is shown.
        switch (this.currentField.fieldType) {
            case 62:
            case 69:
            case 107:
                return false;
            case 66:
                if (!this.dirtyFlag) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 处理超链接的开始或结束
     */
    private void applyHyperlinkState(String nameKey, boolean isStart)
            throws Exception {
        // At a link start the run attributes are copied first, so sets already handed to earlier
        // runs stay unchanged by whatever the link adds afterwards.
        if (isStart) {// 链接开始
            this.currentAttrs = this.currentAttrs.copyAttributes();
            if (this.hyperlinks == null) {
                return;
            }
            HyperLink link = this.hyperlinks.get(nameKey);
            if (link == null) {
                return;
            }
            // In docType 32 a bookmark link (index 1) read while dirtyFlag is set is written as a
            // hyperlink field. Otherwise the link object goes into the next free row of column 30,
            // and lastIndex2 keeps that row for applyAutoshape to stamp onto every run of the
            // link.
            if (this.docType == 32
                    && this.dirtyFlag
                    && (link.getHyperlinkIndex() == 1)) {
                this.appendHyperlink(link);
            } else {
                if (this.docType == 33) {
                    link.setSheet(this.sheet);
                    this.resolveHyperlinkTarget(link);
                    if (this.mode == 6) {
                        this.document2.getAttributeStyleManager().resetAttrMemory();
                        AttributeUtil.resetStyles(this.document2);
                    }
                }
                this.lastIndex2 = this.sheet.getColumnCount(30);
                this.sheet.setCellObjectForFC(30,
                        lastIndex2, link); // 记录超链接所在的列

                if (this.linkTargets2 != null) {
                    this.currentLinkName = this.linkTargets2.get(nameKey);
                }
            }
        } else {// 链接结束
            // At a link end a copy without attribute 32728 replaces the run attributes, so runs
            // after the link no longer carry the link's column.
            ESimpleAttributeSet tempAttrs = this.currentAttrs.copyAttributes();
            tempAttrs.removeAttribute(32728);

            if (this.docType == 32) {
                // 当链接样式与默认样式一致时，删除样式
                if (HtmlUtils.isNotEmpty(this.currentLinkName)
                        && lookupNameIndex(currentLinkName) == this.styleManager.getBasedStyle(tempAttrs)) {
                    tempAttrs.removeAttribute(-307);
                }
                if (this.hyperlinks != null
                        && this.hyperlinks.get(nameKey) != null) {
                    HyperLink link = this.hyperlinks.get(nameKey);
                    // A link that was turned into a field at its start is closed here, ending the
                    // field that appendHyperlink opened.
                    if (this.dirtyFlag && (link.getHyperlinkIndex() == 1)) {
                        this.endField();
                    }
                }
            }

            this.currentAttrs = tempAttrs;
            if (currentSet != null)
                currentSet = tempAttrs;
        }
    }

    /*
     * 解析编号的级别属性,并存入对应的列
     */
    private void readCellAttributes(Element listElem, int iPage) {
        // Builds one ListLevel from a level element and stores it in sheet column 53 plus the
        // level, at row iPage; docType 34 always uses column 53. The level attribute is 1-based: 3
        // gives level 2 and column 55, and values outside 1 to 9 drop the element. Without the
        // attribute the level stays 0.
        List listChildren = listElem.elements();
        if (listChildren == null) {
            return;
        }
        ListLevel listLevel;
        String tmp;
        tmp = listElem.attributeValue("\u7ea7\u522b\u503c_4121");  //级别值
        int level = 0; //编号的级别，从0..8
        if (HtmlUtils.isNotEmpty(tmp)) {
            level = ValueParser.parseInt(tmp, 0);
            if (level - 1 < 0 || level - 1 > 8) {
                return;
            } else {
                level--;
            }
        }
        listLevel = new ListLevel();
        listLevel.setUseDefaultTab(true);
        int len = listChildren.size();
        Element child;
        // Once a bullet character has been set, later number-format children are ignored so they
        // cannot replace format 23 or its text.
        boolean hasBullet = false; //是否已设置项目符号
        for (int i = 0; i < len; i++) {
            child = (Element) listChildren.get(i);
            if (child == null) {
                continue;
            }
            tmp = child.getName();
            if ("\u7f16\u53f7\u5bf9\u9f50\u65b9\u5f0f_4113".equals(tmp)) {//编号对齐方式
                tmp = child.getText();
                int createtype;
                if (HtmlUtils.isNotEmpty(tmp)) {
                    createtype = ValueParser.indexOf(ExportConstants.NUMBER_ALIGNMENTS, tmp);
                    if (createtype >= 0 && createtype < 3) {
                        listLevel.setNumberAlignment((byte) createtype);
                    }
                }
            } else if ("\u5c3e\u968f\u5b57\u7b26_4114".equals(tmp)) {//尾随字符
                tmp = child.getText();
                int trailChar;
                if (HtmlUtils.isNotEmpty(tmp)) {
                    trailChar = ValueParser.indexOf(ExportConstants.TRAILING_CHARS, tmp);
                    if (trailChar >= 0 && trailChar < 3) {
                        listLevel.setTrailingChar((byte) trailChar);
                    }
                }
            } else if ("\u9879\u76ee\u7b26\u53f7_4115".equals(tmp)) {//项目符号
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    listLevel.setNumberFormat((byte) 23);
                    listLevel.setNumberText(tmp.toCharArray());
                    hasBullet = true;
                }
            } else if ("\u7b26\u53f7\u5b57\u4f53_4116".equals(tmp)) {//符号字体
                // The symbol font child is parsed into currentAttrs, copied into the level, and
                // currentAttrs is emptied again, so currentAttrs serves only as a scratch set
                // here.
                this.applyStyleReference(child, currentAttrs, listLevel);
                listLevel.setSymbolAttributes(this.currentAttrs.getAttributes(document2));
                this.currentAttrs.setAttributes(CharCodes.emptyShorts);
            } else if ("\u94fe\u63a5\u5f0f\u6837\u5f15\u7528_4118".equals(tmp)) {//链接式样引用
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    int styleIndex = lookupNameIndex(tmp);
                    if (styleIndex > -1) {
                        listLevel.setLinkedStyle(styleIndex);
                    }
                }
            } else if (!hasBullet && "\u7f16\u53f7\u683c\u5f0f_4119".equals(tmp)) {//编号格式
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    byte format = ValueParser.parseNumberFormat(tmp);
                    if (format >= 0) {
                        listLevel.setNumberFormat(format);
                    }
                }
            } else if (!hasBullet && "\u7f16\u53f7\u683c\u5f0f\u8868\u793a_411A".equals(tmp)) {//编号格式表示
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    setPercentFormat(listLevel, tmp);
                }
            } else if ("\u56fe\u7247\u7b26\u53f7_411B".equals(tmp)) {//图片符号
                tmp = child.attributeValue("\u5f15\u7528_411C");
                if (HtmlUtils.isNotEmpty(tmp)) {
                    // Picture references cannot be resolved while levels are read; they are kept
                    // per level for resolvePendingNames.
                    if (this.fieldNameMap == null) {
                        fieldNameMap = new HashMap<ListLevel, String>();
                    }
                    fieldNameMap.put(listLevel, tmp);
                }
            } else if ("\u7f29\u8fdb_411D".equals(tmp)) {//缩进
                List childList1 = child.elements();
                if (childList1 != null) {
                    int len1 = childList1.size();
                    Element child1;
                    for (int j = 0; j < len1; j++) {
                        child1 = (Element) childList1.get(j);
                        if (child1 == null) {
                            continue;
                        }
                        tmp = child1.getName();    //记录节点名称
                        if ("\u5de6_410E".equals(tmp)) {//左
                            List childList2 = child1.elements();
                            if ((childList2 != null) && (childList2.size() == 1)) {
                                Element child2 = (Element) childList2.get(0);
                                if ((child2 != null) &&
                                    "\u7edd\u5bf9_4107".equals(child2.getName())) {
                                    tmp = child2.attributeValue(
                                            "\u503c_410F");//值
                                    if (HtmlUtils.isNotEmpty(tmp)) {
                                        // Lengths are multiplied by scaleFactor and limited to
                                        // 1584 points, which is 22 inches at 72 points per inch.
                                        float indent = (float) (ValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                                        indent = ValueParser.limit(indent,
                                                1584);
                                        listLevel.setLeftIndent(indent);
                                    }
                                }
                            }
                        } else if ("\u9996\u884c_4111".equals(tmp)) {//首行
                            List childList2 = child1.elements();
                            if ((childList2 != null) && (childList2.size() == 1)) {
                                Element child2 = (Element) childList2.get(0);
                                if ((child2 != null) &&
                                    "\u7edd\u5bf9_4107".equals(child2.getName())) {
                                    tmp = child2.attributeValue(
                                            "\u503c_410F");//值
                                    if (HtmlUtils.isNotEmpty(tmp)) {
                                        float leftIndent = (float) (ValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                                        leftIndent = ValueParser.limit(leftIndent,
                                                1584);
                                        leftIndent = listLevel.getLeftIndent() - leftIndent;
                                        listLevel.setFirstLineIndent(leftIndent);
                                    }
                                }
                            }
                        }
                    }
                }
            }  else if ("\u5236\u8868\u7b26\u4f4d\u7f6e_411E".equals(tmp)) {//制表符位置
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    float tabPos = (float) (ValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                    tabPos = ValueParser.limit(tabPos, 1584);
                    listLevel.setTabPosition(tabPos);
                    // An explicit tab position turns off the default tab that the level started
                    // with.
                    listLevel.setUseDefaultTab(false);
                }

            } else if ("\u8d77\u59cb\u7f16\u53f7_411F".equals(tmp)) {//起始编号
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp)) {
                    listLevel.setStartNumber(ValueParser.parseInt(tmp, 1));
                }
            } else if ("\u662f\u5426\u4f7f\u7528\u6b63\u89c4\u683c\u5f0f_4120".equals(tmp)) { //是否使用正规格式
                tmp = child.getText();
                if (HtmlUtils.isNotEmpty(tmp) &&
                    ValueParser.parseBoolean(tmp)) {
                    listLevel.setLegalFormat(true);
                }
            }
        }
        // Only levels after the first are marked as specified; level 0 keeps the default flag.
        if (level > 0) {
            listLevel.setLevelSpecified(true);
            listLevel.setLevel((byte) level);
        }
        // A level always leaves here with a nine-byte level data array, created empty when none
        // was set.
        if (listLevel.getLevelData() == null) {
            listLevel.setLevelData(new byte[9]);
        }
        if (this.docType == 34) {
            this.sheet.setCellObjectForFC(53, iPage, listLevel);
        } else {
            this.sheet.setCellObjectForFC(53 + level, iPage, listLevel);
        }
    }

    /**
     * 应用段落的边框样式属性
     *
     * @param listElem
     * @param attrs
     */
    private void readParagraphBorders(Element listElem, ESimpleAttributeSet attrs) {
        // Resets borderSettings and sets its shadow flag unless the shadow type is none, then
        // applies each side through buildLineStyle with spacing enabled, so every side's spacing
        // lands in borderSettings before its attributes are stored on attrs.
        List listChildren = listElem.elements();
        if (listChildren == null) {
            return;
        }
        borderSettings.reset();
        String tmpBorder = listElem.attributeValue("\u9634\u5f71\u7c7b\u578b_C645");//阴影类型
        if (HtmlUtils.isNotEmpty(tmpBorder)) {
            borderSettings.setShadow(!"none".equals(tmpBorder)); //既然定义不为none那就是有阴影
        }
        int len = listChildren.size();
        Element child;
        for (int i = 0; i < len; i++) {
            child = (Element) listChildren.get(i);
            if (child == null) {
                continue;
            }
            tmpBorder = child.getName();
            if ("\u5de6_C613".equals(tmpBorder)) {//左
            	styleManager.setParaLeftBorder(attrs,buildLineStyle(child, borderSettings, 0, true));
            } else if ("\u4e0a_C614".equals(tmpBorder)) {//上
            	styleManager.setParaAboveBorder(attrs,buildLineStyle(child,borderSettings, 1, true));
            } else if ("\u53f3_C615".equals(tmpBorder)) {//右
            	styleManager.setParaRightBorder(attrs,buildLineStyle(child, borderSettings, 2, true));
            } else if ("\u4e0b_C616".equals(tmpBorder)) {//下
            	styleManager.setParaBelowBorder(attrs,buildLineStyle(child,borderSettings, 3, true));
            }
        }
        styleManager.setBorderSetting(attrs, borderSettings.getAttrs());
    }

    /**
     * 寻找下一个空白列
     * @param rIndex  行号
     * @param cIndex  列号
     */
    private int findFreeColumn(int rIndex, int cIndex) {
    	// Returns the first column from cIndex onward, below the size of borderAttr, whose cell is
    	// missing or has no cell attribute, and appends that column to columnSpanMarks. When none
    	// is free it returns the larger of cIndex and that size without appending. Example: cells
    	// 0 and 1 carry attributes and cell 2 is empty, so cIndex 0 with bound 4 gives 2.
    	int total_col = this.borderAttr.size();
    	CellModel content;
    	for (int i = cIndex,nCount = total_col; i < nCount; i++) {
    		content = styleSheet.getCell(rIndex, i);
			if(content==null || content!=null && this.attrPool.getCellAttr(content.getAttrIndex())==null){
				this.columnSpanMarks.add(i);
    			return i;
    		}
    	}
    	return Math.max(cIndex, this.borderAttr.size());
	}

    /**
     * 解析段落的缩进属性
     *
     * @param listElem
     * @param attrs
     * @param flag      判断需要设置的缩进    0:左缩进,1:右缩进,其它:首行缩进
     */
    private void readParagraphIndent(Element listElem, ESimpleAttributeSet attrs, int flag) {
        // Reads one indent side from a single absolute or relative child; any other shape leaves
        // attrs unchanged. Absolute values are points scaled by scaleFactor and limited to 1584,
        // while relative values are limited to 316.8 and go through the by-character setters.
        List listChildren = listElem.elements();
        if ((listChildren == null) || (listChildren.size() != 1)) {
            return;
        }
        Element child = (Element) listChildren.get(0);
        if (child == null) {
            return;
        }
        String tmp = child.getName();
        if ("\u7edd\u5bf9_4107".equals(tmp)) {//绝对
            tmp = child.attributeValue("\u503c_410F");//值
            if (HtmlUtils.isNotEmpty(tmp)) {
                float indent = (float) (ValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                indent = ValueParser.limit(indent, 1584);
                if (flag == 0) { //设置左缩进
                    styleManager.setParaLeftIndent(attrs, indent);
                } else if (flag == 1) { //设置右缩进
                    styleManager.setParaRightIndent(attrs, indent);
                } else { //首行缩进
                    // First-line indents go into attribute -325 as hundredths shifted left one
                    // bit, leaving the low bit clear. Example: 21 points gives 2100, then 4200.
                    int tmpInt = (int) (indent * 100);
                    tmpInt = tmpInt << 1;
                    AttributeUtil.setAttr(attrs,
                            -325,
                            tmpInt);
                }
            }
        } else if ("\u76f8\u5bf9_4109".equals(tmp)) {//相对
            tmp = child.attributeValue("\u503c_4108");//值
            if (HtmlUtils.isNotEmpty(tmp)) {
                float indent = ValueParser.parseFloat(tmp, 0);
                indent = ValueParser.limit(indent, 316.8f);
                if (flag == 0) { //设置左缩进
                    styleManager.setParaLeftIndentByChar(attrs, indent);
                } else if (flag == 1) { //设置右缩进
                    styleManager.setParaRightIndentByChar(attrs, indent);
                } else { //首行缩进
                    int tmpInt = (int) (indent * 100);
                    tmpInt = tmpInt << 1;
                    // The low bit marks a relative value. Example: 2 gives 200, then 400, then
                    // 401.
                    tmpInt = tmpInt | 1; //表示相对缩进的标识
                    AttributeUtil.setAttr(attrs,
                            -325,
                            tmpInt);
                }
            }
        }
    }

    /**
     * 解析段落的间隔属性
     *
     * @param listElem
     * @param attrs
     * @param flag      用于判断是段前的间隔还是段后的间隔0:段前间隔，1:段后间隔
     */
    private void readParagraphSpacing(Element listElem, ESimpleAttributeSet attrs, int flag) {
        // Reads space before (flag 0) or after (any other flag) from a single child. Auto spacing
        // sets the auto flag with 5 points; absolute values (scaled, 0 to 1584) and relative
        // values (0 to 316.8) clear the flag. Out-of-range values are ignored rather than clamped.
        List listChildren = listElem.elements();
        if ((listChildren == null) || (listChildren.size() != 1)) {
            return;
        }
        Element child = (Element) listChildren.get(0);
        if (child == null) {
            return;
        }
        String tmp = child.getName();
        if ("\u81ea\u52a8_4182".equals(tmp)) {//自动
            if (flag == 0) { //设置段前间隔
                styleManager.setParaIsBeforeSpaceAuto(attrs, true);
                styleManager.setParaBeforeSpace(attrs, 5f);
            } else { //设置段后间隔
                styleManager.setParaIsAfterSpaceAuto(attrs, true);
                styleManager.setParaAfterSpace(attrs, 5f);
            }
        } else if ("\u7edd\u5bf9\u503c_4183".equals(tmp)) {//绝对值
            tmp = child.getText();
            if (HtmlUtils.isNotEmpty(tmp)) {
                float space = (float) (ValueParser.parseFloat(tmp, 0) * this.scaleFactor);
                if (space >= 0 && space <= 1584) {
                    if (flag == 0) { //设置段前间隔
                        styleManager.setParaIsBeforeSpaceAuto(attrs, false);
                        styleManager.setParaBeforeSpace(attrs, space);
                    } else { //设置段后间隔
                        styleManager.setParaIsAfterSpaceAuto(attrs, false);
                        styleManager.setParaAfterSpace(attrs, space);
                    }
                }
            }
        } else if ("\u76f8\u5bf9\u503c_4184".equals(tmp)) {//相对值
            tmp = child.getText();
            if (HtmlUtils.isNotEmpty(tmp)) {
                float space = ValueParser.parseFloat(tmp, 0);
                if (space >= 0 && space <= 316.8f) {
                    if (flag == 0) { //设置段前间隔
                        styleManager.setParaIsBeforeSpaceAuto(attrs, false);
                        styleManager.setParaBeforeSpaceByChar(attrs, space);
                    } else { //设置段后间隔
                        styleManager.setParaIsAfterSpaceAuto(attrs, false);
                        styleManager.setParaAfterSpaceByChar(attrs, space);
                    }
                }
            }
        }
    }

    /**
     * 读取文档的长度单位,并初始化正文节点和形状工厂
     */
    private void initFromElement() {
        // The rules part supplies the length unit; its element is detached once read, and the
        // extension part is kept in bodyElement for later lookups by findExtensionElement.
        this.currentPropsElement = this.readRules();
        if (this.currentPropsElement != null) {
            Element lengthUnit = this.currentPropsElement.element("\u957f\u5ea6\u5355\u4f4d_B666");//长度单位
            if (lengthUnit != null) {
                this.lengthUnit = lengthUnit.getText();
                if (this.lengthUnit == null) {
                    // 没找到文档长度的单位，用缺省的pt.
                    this.lengthUnit = "pt";
                } else {
                    // scaleFactor only changes for a recognized unit; any other unit leaves the
                    // default of 1.
                    applyUnitScale();
                }
                lengthUnit.detach();
            }
        }
        this.bodyElement = getExtendPart();
        this.shape = new ShapeFactory();
    }

    /**
     * 处理域的开始、分隔与结束位置
     *
     * @param state 0:开始, 1:分隔, 2:结束
     */
    private void handleFieldPhase(int state) {
        // State 0 opens a field: a hidden { marker is appended and a new Field takes its start
        // from currentField.startPosition. beginField recorded that offset before the marker was
        // written, so the start position covers the marker.
        try {
        	if (state == 0) { //域开始
                applyBorderMarker(0);
                this.currentField2 = new Field();
                currentField2.setLocked(currentField.locked);
                currentField2.setShowCode(false);
                currentField2.setFieldID(currentField.fieldType);
                this.fieldObjects.add(this.currentField2);
                this.fieldItems.put(this.currentField2, this.currentField);
                currentField2.setOwnCol(this.fieldColumn);
                this.sheet.setCellObjectForFC(64,
                        this.fieldColumn++, currentField2);
                currentField2.setStartID(document2.createPosition(
                        this.currentField.startPosition, true));
                // With only this Field open it is an outermost field; otherwise it is linked under
                // the field opened before it.
                if (this.fieldObjects.size() == 1) {
                    this.fieldRefs.addElement(this.currentField2);
                } else {
                    this.linkFieldToPrevious(); // 将当前域与上一个域关联起来
                }
            } else if (state == 1) { //域分隔
                applyBorderMarker(1);
                // Separator and end positions are taken one past the recorded offsets. Those
                // offsets were recorded before the | or } marker was appended, so the positions
                // point just after the one-character marker.
                currentField2 = popField();
                if (currentField2 != null) {
                    currentField2.setMiddleID(this.document2
                            .createPosition(this.currentField.separatorPosition + 1, false));
                }
            } else if (state == 2) { //域结束
                applyBorderMarker(2);
                currentField2 = popField();
                if (currentField2 != null) {
                    currentField2.setEndID(this.document2
                            .createPosition(this.currentField.endPosition + 1, false));
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e); //记录 log 信息
        }
    }

    /**
     * 解析当前域中的 OLE 链接信息
     */
    private void parseOleLink() {
        // Records an OLE link from the code of a hidden type 69 field. The code must contain the
        // document class text checked below and an \a switch; the text after the last \a decides
        // the type (r gives 1, t or h gives 0). The name runs from the last OLE_LINK to the end
        // without a trailing quote: "OLE_LINK3" \a \r yields OLE_LINK3 with type 1.
        try {
            //如果域代码为空,则返回
            if (this.currentField.codeText.length() == 0) {
                return;
            }
            //如果域代码不包含"Word.Document"，则返回
            if (this.currentField.codeText.indexOf("Word.Document") < 0) {
                return;
            }
            int i = this.currentField.codeText.lastIndexOf("\\a");
            if (i < 0) {
                return;
            }
            int type = 0;		//OLE域对应的链接类型
            String linkName = this.currentField.codeText.substring(0, i);
            linkName = linkName.trim();
            String FieldAttr = this.currentField.codeText.substring(i);
            FieldAttr = FieldAttr.trim();
            FieldAttr = FieldAttr.toLowerCase();
            if (FieldAttr.indexOf("\\r") >= 0) {//判断域属性是否有\\r
                type = 1;
            } else if ((FieldAttr.indexOf("\\t") >= 0) ||
                    (FieldAttr.indexOf("\\h") >= 0)) {//判断域属性是否有\\t或\\h
                type = 0;
            } else {
                return;
            }
            int i1 = linkName.lastIndexOf("OLE_LINK");
            if (i1 <= -1) {
                return;
            }
            linkName = linkName.substring(i1);
            if (linkName.endsWith("\"")) {
                linkName = linkName.substring(0, linkName.length() - 1);
            }
            // The five lists are parallel, so they are created together here and cleared together
            // on failure; restoreLinks does nothing when their sizes differ.
            if ((this.linkNames == null) || (this.linkStarts == null) ||
                    (this.ids == null) ||
                    (this.auxState == null) || (this.fontIdSet == null)) {
                this.linkNames = new Vector<String>();
                this.linkStarts = new Vector<Long>();
                this.ids = new Vector<Long>();
                this.auxState = new IntList();
                this.fontIdSet = new IntList();
            }
            this.linkNames.addElement(linkName);
            this.linkStarts.addElement(currentField.startPosition);
            this.ids.addElement(this.position);
            this.auxState.add(type);
            this.fontIdSet.add(-1);
        } catch (Exception e) {
            if (this.linkNames != null) {
                this.linkNames.clear();
                this.linkStarts.clear();
                this.ids.clear();
                this.auxState.clear();
                this.fontIdSet.clear();
            }
            FcShapeLayout.logException(e); //记录log信息
        }
    }


    /**
     * Shared attribute library in which fills, colors and paragraph attributes are registered and
     * looked up.
     */
    protected SharedAttrLib docAttrs;

    /**
     * Buffer for the paragraph being built: baseAttributes holds its paragraph attributes, names
     * and attributeHistory hold the text and attributes of each run, and index counts the runs.
     * appendTextRun fills it and writeRowObjects turns it into one row.
     */
    protected AttributeState borderBuilder = new AttributeState();

    /**
     * Character style attributes keyed by the hash code of the style name, used for docType 34
     * names that lookupNameIndex does not know.
     */
    protected HashMap<Integer, ESimpleAttributeSet> charStylesById;

    private IntList attrSink2;

    private SpreadsheetBook sheets;

    public ReaderSupport readerSupport;

    /**
     * Next row in sheet column 33 for phonetic guide objects; parseRunProperties stores the row it
     * used in the base run's attribute 32733.
     */
    private int cellObjectIndex;

    /**
     * Scratch character buffer: mergeSimilarSegments collects merged run text in it and
     * setPercentFormat rewrites a level format string in it.
     */
    private CharBuffer cellBorder = new CharBuffer();

    /**
     * Inside a hyperlink (lastIndex2 above -1), writes the link's row into attribute 32728 of a
     * run whose autoshape value is -2, unless the paragraph's special type is -48.
     */
    private void applyAutoshape(ESimpleAttributeSet attrs) {
        if (lastIndex2 > -1) {
            if (styleManager.getAutoshape(attrs) == -2
                    && styleManager.getParaSpecialType(borderBuilder
                    .baseAttributes) != -48) {
                AttributeUtil.setAttr(attrs,
                        32728, lastIndex2);
            }

        }
    }

    /**
     * Parses an EQ \* field code into a phonetic guide. Each search continues after the previous
     * token, so the tokens are read in the order jc, Font:, hps, up, then the parenthesized texts;
     * a token found at index 0 is not accepted.
     */
    private void parseRunProperties() {

        try {
            String fieldText = currentField.codeText;
            int index = -1;
            int align;
            String fontName = "";
            float yOffset = 0f;
            float dYOffset = 0f;
            String rText = "";
            String styleName = "";
            float fontSize = 10f;
            int fontColorIndex = 0;
            ESimpleAttributeSet rAttrs = null;

            char[] specialCharKey = FieldChars.toneMarks;
            char[] chars = null;
            int len = 0;
            int emphasisMark = 0;
            boolean useMark = false;

            // 获取对齐方式
            index = fieldText.indexOf("jc");
            if (index > 0) {
                fieldText = fieldText.substring(index + 2);
                index = fieldText.indexOf(" ");
                if (index > 0) {
                    String alignString = fieldText.substring(0, index).trim();
                    align = NumberUtil2.parseInt(alignString);
                    fieldText = fieldText.substring(index + 1);
                } else {
                    index = fieldText.indexOf("\\");
                    if (index <= 0) {
                        align = 1;
                    } else {
                        String alignString = fieldText.substring(0, index).trim();
                        align = NumberUtil2.parseInt(alignString);
                        fieldText = fieldText.substring(index + 1);
                    }
                }
                // 将align值转换为接口中的实际对齐值
                align = (align == 3 || align == 4) ? (align - 2) : 0;
            } else {
                // 默认对齐方式
                align = 1;
            }

            // 获取字体
            index = fieldText.indexOf("Font:");
            if (index > 0) {
                fieldText = fieldText.substring(index + 5);
                index = fieldText.indexOf("\"");
                if (index > 0) {
                    fontName = fieldText.substring(0, index);
                    fieldText = fieldText.substring(index + 1);
                } else {
                    index = fieldText.indexOf("\\");
                    if (index <= 0) {
                        fontName = "";
                    } else {
                        fontName = fieldText.substring(0, index).trim();
                        fieldText = fieldText.substring(index + 1);
                    }
                }
            }

            // 获取字号
            index = fieldText.indexOf("hps");
            if (index > 0) {
                fieldText = fieldText.substring(index + 3);
                index = fieldText.indexOf(" ");
                if (index > 0) {
                    String fontSizeString = fieldText.substring(0, index).trim();
                    fontSize = (float) NumberUtil2.parseFloat(fontSizeString) / 2;
                    fieldText = fieldText.substring(index + 1);
                } else {
                    index = fieldText.indexOf("\\");
                    if (index > 0) {
                        String fontSizeString = fieldText.substring(0, index).trim();
                        fontSize = (float) NumberUtil2.parseFloat(fontSizeString) / 2;
                        fieldText = fieldText.substring(index + 1);
                    }
                }
            }
            // 上偏移
            index = fieldText.indexOf("up");
            if (index > 0) {
                fieldText = fieldText.substring(index + 2);
                index = fieldText.indexOf("(");
                if (index > 0) {
                    String yOffsetString = fieldText.substring(0, index).trim();
                    yOffset = NumberUtil2.parseFloat(yOffsetString);
                } else {
                    yOffset = 1;
                }
            } else {
                yOffset = 1;
            }

            // 获取注音文本及其后需要添加注音的文本
            index = fieldText.lastIndexOf("(");
            if (index > 0) {
                fieldText = fieldText.substring(index + 1);
                index = fieldText.indexOf(")");
                if (index > 0) {
                    rText = fieldText.substring(0, index).trim();
                } else {
                    rText = "";
                }
            } else {
                rText = "";
            }
            index = fieldText.indexOf(",");
            if (index > 0) {
                styleName = fieldText.substring(index + 1);
                index = styleName.indexOf(")");
                if (index > 0) {
                    styleName = styleName.substring(0, index);
                } else {
                    styleName = "";
                }
            } else {
                index = fieldText.indexOf(";");
                if (index > 0) {
                    styleName = fieldText.substring(index + 1);
                    index = styleName.indexOf(")");
                    if (index > 0) {
                        styleName = styleName.substring(0, index);
                    } else {
                        styleName = "";
                    }
                }
            }
            if (styleName.length() < 1) {
                // 需要添加注音的文本不能为空
                return;
            }
            // 由注音文本获取标记类型
            if (styleName.length() > 0 && rText.length() > 0) {
                chars = rText.toCharArray();
                len = chars.length;
                useMark = Character.isDigit(chars[len - 1]);
                if (useMark) { // 最后一个字符为数字
                    emphasisMark = chars[len - 1] - '0';
                    if (emphasisMark < 0 || emphasisMark > 4) {
                        emphasisMark = 0;
                    }
                }
                if (!useMark) { // 最后一个字符不是数字，检查是否含有特殊字符
                    for (int i = 0; i < len; i++) {
                        for (int j = 0, length = specialCharKey.length; j < length; j++) {
                            if (chars[i] == specialCharKey[j]) {
                                emphasisMark = j % 4 + 1;
                            }
                        }
                    }
                }
            }
            // 获取需要添加注音文本的属性
            rAttrs = currentAttrs;
            int j = currentField.codeText.lastIndexOf(styleName);
            if (j > 0) {
                int size = currentField.texts.size();
                if (size > 0) {
                    String itemText;
                    int k = 0;
                    for (int i = 0; i < size; i++) {
                        itemText = currentField.texts.elementAt(i);
                        if (j >= k && j < itemText.length() + k) {
                            rAttrs = currentField.textAttrs.elementAt(i);
                            break;
                        }
                        k += itemText.length();
                    }
                }
            }
            // The guide's color comes from the run containing the guide text; Integer.MIN_VALUE is
            // stored when that run has no font color.
            j = currentField.codeText.indexOf(rText);
            if ((j > 0)) {
                int size = currentField.texts.size();
                if (size > 0) {
                    String itemText;
                    int k = 0;
                    for (int i = 0; i < size; i++) {
                        itemText = currentField.texts.elementAt(i);
                        if (j >= k && j < itemText.length() + k) {
                            fontColorIndex = styleManager.getFontColorRGB(currentField.textAttrs.elementAt(i));
                            if (styleManager.getFontColor(currentField.textAttrs.elementAt(i)) == null) {
                                fontColorIndex = Integer.MIN_VALUE;
                            }
                            break;
                        }
                        k += itemText.length();
                    }
                }
            }
            // 应用属性
            applyAlignment(rAttrs);
            // 添加需要注音的文本
            appendTextRun(rAttrs, styleName);
            if (rText.length() < 1) {
                // 注音文本不能为空
                return;
            }
            // The stored offset is the up value minus the base font size plus 1, so up 12 over
            // 10.5-point text gives 2.5. The guide object goes into column 33 and its row into
            // attribute 32733 of the base run.
            dYOffset = yOffset - styleManager.getFontSize(rAttrs, borderBuilder.baseAttributes) + 1;
            PinYinInfo info = new PinYinInfo();
            info.setAlignment(align);
            info.setOffset(dYOffset);
            info.setText(rText);
            info.setMark(emphasisMark);
            info.init(document2, fontName, fontSize, fontColorIndex);
            sheet.setCellObjectForFC(33, cellObjectIndex++, info);
            AttributeUtil.setAttr(rAttrs, 32733, cellObjectIndex - 1);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Scans open fields from the outermost and, at the first one that is active, shown and of type
     * 19 or 20, marks attrs as hidden field code or as field result. currentField is left on the
     * last field checked, and any exception is ignored.
     */
    private void applyAlignment(ESimpleAttributeSet attrs) {
        try {
            if (count > 0) {
                int end = count-1;
                for (int i = 0; i <=end; i++) {
                    currentField =  fieldStack.elementAt(i);
                    if (currentField.active) {
                        if (shouldShowField()) {
                            switch ( currentField.fieldType) {
                                case 19:
                                    markFieldAttrs(attrs, 0);
                                    return;
                                case 20:
                                    markFieldAttrs(attrs, 1);
                                    return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins neighbouring buffered runs whose character and other attributes match, appending the
     * later text to the earlier run. Runs that are united or circled characters, autoshape
     * anchors, notes, width-adjusted text or page fields are never joined. Example: ab(A), cd(A),
     * e(B) become abcd(A), e(B).
     */
    private void mergeSimilarSegments() {
        if (borderBuilder.index > 1) {
            cellBorder.clear();
            ESimpleAttributeSet currentSet;
            ESimpleAttributeSet srcSet;
            currentSet = borderBuilder.attributeHistory.elementAt(0);
            boolean found = false;
            int i = 1;
            for (; i < borderBuilder.index; i++) {
                srcSet = borderBuilder.attributeHistory.elementAt(i);
                if (!styleManager.isUnitedChar(currentSet)
                        && styleManager.getCircledCharStyle(currentSet)<=0
                        && !styleManager.isUnitedChar(srcSet)
                        && styleManager.getCircledCharStyle(srcSet)<=0
                        && styleManager.getAutoshape(currentSet) < 0
                        && styleManager.getAutoshape(srcSet) < 0
                        && styleManager.getNoteType(currentSet) == 0
                        && styleManager.getNoteType(srcSet) == 0
                        && styleManager.getTextAdjustWidth(currentSet) <= 0
                        && styleManager.getTextAdjustWidth(srcSet) <= 0
                        && styleManager.getPGFieldType(currentSet) <= 0
                        && styleManager.getPGFieldType(srcSet) <= 0
                        && AttributeUtil.attrsMatch(
                        currentSet.getAttributes(document2),
                        srcSet.getAttributes(document2))
                        && AttributeUtil.attrsMatch(
                        currentSet.getOtherAttr(),
                        srcSet.getOtherAttr())) {
                    cellBorder.appendString(borderBuilder.names.remove(i));
                    borderBuilder.attributeHistory.remove(i);
                    borderBuilder.index--;
                    found = true;
                    // The removed run's slot is reused, so the index steps back and the next run
                    // is compared with the same earlier run.
                    i--;
                } else {
                    if (found) {
                        borderBuilder.names.setElementAt(
                                borderBuilder.names.elementAt(i - 1) + cellBorder.toString(), i - 1);
                        cellBorder.clear();
                        found = false;
                    }
                    currentSet = srcSet;
                }
            }
            // Text still gathered at the end of the buffer is appended to the last remaining run.
            if (found) {
                borderBuilder.names.setElementAt(borderBuilder.names.elementAt(borderBuilder.index-1) + cellBorder.toString(), borderBuilder.index-1);
            }
        }
    }

    /**
     * 应用引用的样式
     */
    private void applyStyleReference(Element span, ESimpleAttributeSet attrs,
                                     ListLevel spanListLevel) {
        // A known style name copies its record's attributes only for docType 32; an unknown name
        // in docType 34 copies the character style with the same hash code. The element's own
        // character properties are applied afterwards, so they override the style.
        String id = span.attributeValue("式样引用_4247");
        if (HtmlUtils.isNotEmpty(id)) {
            int index = lookupNameIndex(id);
            if (index > -1) {
                if (docType == 32) {
                    ESimpleAttributeSet srcAttrs = null;
                    Object obj = defaultStyleStore.get(index);
                    if (obj != null) {
                        srcAttrs = ((StyleRecord) obj).attributes;
                        AttributeUtil.addAttributes(attrs, srcAttrs);
                    }
                }
            } else {
                if (docType == 34 && charStylesById != null) {
                    ESimpleAttributeSet attr = charStylesById.get(id.hashCode());
                    if (attr != null) {
                        AttributeUtil.addAttributes(attrs, attr);
                    }
                }
            }
        }
        // 应用字符属性
        applyCharacterProperties(span, attrs, spanListLevel);
    }

    /**
     * Sets cellAttr's fill from a single pattern or color child. A foreground color raises pattern
     * 0 to 1 so the foreground is used; a plain color child becomes pattern 0 with that color as
     * background.
     */
    private void parseFillElement(Element element) {
        List list = element.elements();
        if (list != null && list.size() == 1) {
            Element temp = (Element) list.get(0);
            if (temp != null) {
                String name = temp.getName();
                if ("图案_800A".equals(name)) {
                    int shadingType = ValueParser.parsePatternType(temp.attributeValue("类型_8008"));
                    Color fggrd = null;
                    Color bggrd = null;
                    String fgColor = temp.attributeValue("前景色_800B");
                    if (HtmlUtils.isNotEmpty(fgColor)) {
                        fggrd = ValueParser.parseColor(fgColor);
                        shadingType = shadingType == 0 ? 1 : shadingType;
                    }
                    String bgColor = temp.attributeValue("背景色_800C");
                    if (HtmlUtils.isNotEmpty(bgColor)) {
                        bggrd = ValueParser.parseColor(bgColor);
                    }
                    cellAttr.hasFillEffect = true;
                    cellAttr.fillIndex = FillPaintKit.setPatternFill(docAttrs, 268435479,
                            -1, shadingType, -1, fggrd, -1, bggrd, 0);
                } else if ("颜色_8004".equals(name)) {
                    String bgColor = temp.getText();
                    if (HtmlUtils.isNotEmpty(bgColor)) {
                        cellAttr.hasFillEffect = true;
                        cellAttr.fillIndex = FillPaintKit.setPatternFill(docAttrs, 268435479,
                                -1, 0, -1, null, -1, ValueParser.parseColor(bgColor), 0);
                    }
                }
            }
        }
    }

    /**
     * Per-table stack kept in step with readTable's other stacks; readColumnAttributes grows its
     * capacity to the number of column widths.
     */
    private IntList colIndexStack;

    protected IntList partBreakLine;

    /**
     * Start positions of user-data bookmarks, read by restoreBookmarks together with bookmarkIds.
     */
    private Hashtable<String, Long> bookmarkBegins = new Hashtable<String, Long>();

    private DoorsSheet doorsSheet;

    private HashMap<String, Integer> keyIndexMap;

    private Hashtable<String, Integer> typeIndex;

    /**
     * 格式化单元格属性
     */
    private void applyCellAttrs(Element el, int startRow, int startCol) {

        // Reads one cell's properties into cellAttr and applies them to every sheet cell the cell
        // spans. endRow and endCol are exclusive, so a cell without spans covers exactly its own
        // row and column.
        if (cellAttr == null)
            cellAttr = new DCellAttr();
        else
            cellAttr.clear();

        BasicRange rg = null;

        int endRow = startRow + 1, endCol = startCol + 1;//保持单个单元格初始是被一个合并单元格包住

        try {
            List chs = el.elements();
            if (chs == null) return;

            Element d;
            String t, v;
            for (int i = 0, size = chs.size(); i < size; i++) {
                d = (Element) chs.get(i);
                if (d == null) continue;

                t = d.getName();
                if ("\u5bbd\u5ea6_41A1".equals(t)) {
                    String str = d.attributeValue("\u7edd\u5bf9\u503c_41A2");

                    if (isNotEmpty(str)) {
                        // An absolute width, scaled and within 0 to 1584, goes into extended
                        // attribute 16265 in thousandths and marks the table as having absolute
                        // widths; the relative attribute is then skipped. Example: 72 points gives
                        // 72000.
                        float fw = (float) (ValueParser.parseFloat(str, 0) * scaleFactor);
                        if (!(fw >= 0 && fw <= 22 * 72)) //最大宽度为22英寸
                            continue;
                        flags.setElementAt(Boolean.TRUE, lastIndex - 1);
                        styleSheet.setExtAttrIndex(startRow, startCol, 16265, Math.round(fw * 1000));

                        continue;
                    }

                    str = d.attributeValue("\u76f8\u5bf9\u503c_41A3");

                    // A relative width of 0 to 100 uses the same attribute in thousandths and sets
                    // table entry (203, 12) to 1 the first time one occurs.
                    if (isNotEmpty(str)) {
                        float fw = ValueParser.parseFloat(str, 0);

                        if (!(fw >= 0 && fw <= 100)) // 最大宽度为100%
                            continue;

                        if (cellAttrTable.getCellObjectForFC(203, 12) == null)
                            cellAttrTable.setCellObjectForFC(203, 12, ColorUtil.valueOf(1));

                        styleSheet.setExtAttrIndex(startRow, startCol, 16265, Math.round(fw * 1000));
                    }

                } else if ("\u5355\u5143\u683c\u8fb9\u8ddd_41A4".equals(t)) {

                    // flag stays true only while every given margin equals the table default at
                    // (203, 3), (203, 1), (203, 4) and (203, 2); extended attribute 16267 records
                    // the outcome. Left and right margins default to 5.4 when their text does not
                    // parse.
                    boolean flag = true;
                    v = d.attributeValue("\u5de6_C608");
                    if (isNotEmpty(v)) {
                        float fw = (float) (ValueParser.parseFloat(v, 5.4f) * scaleFactor);
                        if (fw >= 0 && fw <= 22 * 72) { //最大宽度为22英寸
                            int len = Math.round(fw * 1000);
                            cellAttr.hasLeftIndent = true;
                            cellAttr.leftIndent = len;

                            if (!ColorUtil.valueOf(len).equals(cellAttrTable.getCellObjectForFC(203, 3)))
                                flag = false;
                        }
                    }

                    v = d.attributeValue("\u4e0a_C609");
                    if (isNotEmpty(v)) {
                        float fw = (float) (ValueParser.parseFloat(v, 0) * scaleFactor);
                        if (fw >= 0 && fw <= 22 * 72) { //最大宽度为22英寸
                            int len = Math.round(fw * 1000);
                            cellAttr.hasTopIndent = true;
                            cellAttr.topIndent = len;

                            if (flag && !ColorUtil.valueOf(len).equals(cellAttrTable.getCellObjectForFC(203, 1)))
                                flag = false;
                        }
                    }

                    v = d.attributeValue("\u53f3_C60A");
                    if (isNotEmpty(v)) {
                        float fw = (float) (ValueParser.parseFloat(v, 5.4f) * scaleFactor);
                        if (fw >= 0 && fw <= 22 * 72) { //最大宽度为22英寸
                            int len = Math.round(fw * 1000);
                            cellAttr.hasRightIndent = true;
                            cellAttr.rightIndent = len;

                            if (flag && !ColorUtil.valueOf(len).equals(cellAttrTable.getCellObjectForFC(203, 4)))
                                flag = false;
                        }
                    }

                    v = d.attributeValue("\u4e0b_C60B");
                    if (isNotEmpty(v)) {
                        float fw = (float) (ValueParser.parseFloat(v, 0) * scaleFactor);
                        if (fw >= 0 && fw <= 22 * 72) { //最大宽度为22英寸
                            int len = Math.round(fw * 1000);
                            cellAttr.hasBottomIndent = true;
                            cellAttr.bottomIndent = len;

                            if (flag && !ColorUtil.valueOf(len).equals(cellAttrTable.getCellObjectForFC(203, 2)))
                                flag = false;
                        }
                    }

                    styleSheet.setExtAttrIndex(startRow, startCol, 16267, flag ? 1 : 0);

                } else if ("\u8fb9\u6846_4133".equals(t)) {

                    parseBorders(d);

                } else if ("\u586b\u5145_4134".equals(t)) {
                    parseFillElement(d);
                } else if ("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f_41A5".equals(t)) {

                    v = d.getText();

                    if (isNotEmpty(v)) {
                        int align = ValueParser.indexOf(ExportConstants.verticalAligns, v);
                        if (align >= 0 && align < 3) {
                            cellAttr.hasVerAlign = true;
                            cellAttr.verAlign = align;
                        }
                    }

                } else if ("\u8de8\u884c_41A6".equals(t)) {
                    v = d.getText();
                    if (isNotEmpty(v)) {// 判断是否有文本内容
                        int n = ValueParser.parseInt(v, 0);
                        if (n > 1) {

                            // Row and column spans share one range, and whichever span comes first
                            // creates it from the other dimension's current extent. Example: at
                            // row 2, column 1, a row span of 3 then a column span of 2 give rows 2
                            // to 4 and columns 1 to 2. Spans of 1 or less are ignored.
                            if (rg == null) {
                                rg = new BasicRange();
                                rg.setStartColumn(startCol);
                                rg.setEndColumn(endCol - 1);
                            }

                            rg.setStartRow(startRow);
                            endRow = startRow + n;
                            rg.setEndRow(endRow - 1);
                        }
                    }
                } else if ("\u8de8\u5217_41A7".equals(t)) {
                    v = d.getText();
                    if (isNotEmpty(v)) {
                        int n = ValueParser.parseInt(v, 0);
                        if (n > 1) {

                            if (rg == null) {
                                rg = new BasicRange();
                                rg.setStartRow(startRow);
                                rg.setEndRow(endRow - 1);
                            }

                            rg.setStartColumn(startCol);
                            endCol = startCol + n;
                            rg.setEndColumn(endCol - 1);
                            columnSpanMarks.add(endCol);
                        }
                    }

                } else if ("\u662f\u5426\u81ea\u52a8\u6362\u884c_41A8".equals(t)) {

                    v = d.getText();
                    if (isNotEmpty(v)) {
                        cellAttr.setWrap = true;
                        cellAttr.isWrap = ValueParser.parseBoolean(v);
                    }

                } else if ("\u662f\u5426\u9002\u5e94\u6587\u5b57_41A9".equals(t)) {

                    v = d.getText();
                    if (isNotEmpty(v)) {
                        cellAttr.setFit = true;
                        cellAttr.isFit = ValueParser.parseBoolean(v);
                    }

                } else if ("\u6587\u5b57\u6392\u5217\u65b9\u5411_41AA".equals(t)) {

                    v = d.getText();
                    if (isNotEmpty(v)) {
                        int align = ValueParser.indexOf(ExportConstants.textDirections, v);
                        if (align >= 0 && align < 5) {

                            cellAttr.hasTextDirection = true;
                            cellAttr.textDirection = align;
                        }
                    }
                }

            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            //处理合并
            if (rg != null) {
                cellAttr.setMerge = true;
                cellAttr.isMerge = true;

                ranges.add(rg);
            }

            int ind = 0;
            // While the table has no absolute widths, a cell whose columns all have known widths
            // gets their sum. Example: widths 72000 and 36000 spanning both columns give 108000.
            if (!flags.lastElement() && endCol <= blockMarks.size()) {

                for (int col = startCol; col < endCol; col++) {
                    ind += blockMarks.get(col);
                }

                if (ind > 0) {
                    styleSheet.setExtAttrIndex(startRow, startCol, 16265, ind);
                }

            }

            // Every covered row and column receives the same attribute index; sheet cells that do
            // not exist yet are created first.
            ind = attrPool.getAttrIndex(cellAttr);
            for (int col = startCol; col < endCol; col++) {

                for (int row = startRow; row < endRow; row++) {

                    CellModel cell = styleSheet.getCell(row, col);
                    if (cell == null) {
                        cell = (CellModel) ClassFactory.newInstance("emo.ss1.Cell");
                    }

                    styleSheet.setCell(row, col, cell.setAttrIndex(ind), 1024);
                }

            }
            columnSpanMarks.add(endCol);

        }

    }


    /**
     * 返回图案的前景色和背景色
     */
    private short[] readPatternColors(Element el) {

        // Builds shading attributes from a single pattern or color child through the shared
        // borderSpec and returns them; returns null when there is not exactly one child or that
        // child is null.
        List es = el.elements();
        if (es != null && es.size() == 1) {

            Element d = (Element) es.get(0);
            if (d == null) return null;
            borderSpec.reset();
            String s = d.getName();
            if ("\u56fe\u6848_800A".equals(s)) {
                int ptn = ValueParser.parsePatternType(d.attributeValue("\u7c7b\u578b_8008"));
                s = d.attributeValue("\u524d\u666f\u8272_800B");
                if (isNotEmpty(s)) {
                    borderSpec.setForeColor(ValueParser.parseColor(s));
                    if (ptn == 0) ptn = 1;
                }

                s = d.attributeValue("\u80cc\u666f\u8272_800C");
                if (isNotEmpty(s)) {
                    borderSpec.setBackColor(ValueParser.parseColor(s));
                }
                borderSpec.setPattern(ptn);

            } else if ("\u989c\u8272_8004".equals(s)) {
                s = d.getText();
                if (isNotEmpty(s)) {
                    borderSpec.setPattern(0);
                    borderSpec.setForeColor(null);
                    borderSpec.setBackColor(ValueParser.parseColor(s));
                }
            }

            return borderSpec.getAttrs();
        }

        return null;

    }



    /**
     * 读取边框线
     */
    private void readBorderLine(Element el, int dir) {

        // Reads one border line into cellAttr or into table entries. A line type of none is stored
        // as -2, and a missing or non-positive width becomes 0.25. Directions 0 to 3, 6 and 7 go
        // into cellAttr; 4 and 5 go into (203, 18 to 20) and (203, 21 to 23), where a missing
        // color leaves the color entry unset.
        int type = 0;

        String s = el.attributeValue("\u7ebf\u578b_C60D");

        if (isNotEmpty(s)) {
            if ("none".equals(s))
                type = -2;
            else
                type = ValueParser.parseLineType(s, el.attributeValue("\u865a\u5b9e_C60E"));
        }

        float w = 0.25f;
        s = el.attributeValue("\u5bbd\u5ea6_C60F");
        if (isNotEmpty(s)) {
            w = (float) (ValueParser.parseFloat(s, 0) * scaleFactor);
            if (w <= 0) w = 0.25f;
        }

        Color c = null;
        s = el.attributeValue("\u989c\u8272_C611");
        if (isNotEmpty(s)) {
            c = ValueParser.parseColor(s);
        }


        if (dir == 0) {
            cellAttr.hasLeftB = true;
            cellAttr.lbType = type;
            cellAttr.lbWidth = w;
            cellAttr.lbColor = c;
        } else if (dir == 1) {
            cellAttr.hasTopB = true;
            cellAttr.tbType = type;
            cellAttr.tbWidth = w;
            cellAttr.tbColor = c;
        } else if (dir == 2) {
            cellAttr.hasRightB = true;
            cellAttr.rbType = type;
            cellAttr.rbWidth = w;
            cellAttr.rbColor = c;
        } else if (dir == 3) {

            cellAttr.hasBottomB = true;
            cellAttr.bbType = type;
            cellAttr.bbWidth = w;
            cellAttr.bbColor = c;

        } else if (dir == 4) {
            cellAttrTable.setCellObjectForFC(203, 18, type);

            cellAttrTable.setCellObjectForFC(203, 20, w);
            if (c == null) return;
            cellAttrTable.setCellObjectForFC(203, 19, c.getRGB());

        } else if (dir == 5) {
            cellAttrTable.setCellObjectForFC(203, 21, type);

            cellAttrTable.setCellObjectForFC(203, 23, w);
            if (c == null) return;
            cellAttrTable.setCellObjectForFC(203, 22, c.getRGB());
        } else if (dir == 6) {

            cellAttr.hasLTopB = true;
            cellAttr.ltbType = type;
            cellAttr.ltbWidth = w;
            cellAttr.ltbColor = c;

        } else if (dir == 7) {

            cellAttr.hasRTopB = true;
            cellAttr.rtbType = type;
            cellAttr.rtbWidth = w;
            cellAttr.rtbColor = c;

        }

    }

    /**
     * 读取制表位的 位置, 取消制表位 ， 类型，前导符
     */
    private void readTabStops(Element el, ESimpleAttributeSet atts) {

        // Collects tab stops into a short array and cancelled positions into a sorted,
        // duplicate-free float array kept ascending by insertion. Example: cancelled 72, 36, 72
        // give [36, 72], the repeated 72 not counted.
        List tabs = el.elements();
        if (tabs == null) return;

        Element d;
        String s;
        int size = tabs.size();
        float[] removes = null;
        short[] reses = null;
        int delCount = 0, type;

        for (int j = 0; j < size; j++) {

            d = (Element) tabs.get(j);
            if (d == null) continue;

            s = d.getName();

            if ("\u5236\u8868\u4f4d_4171".equals(s)) {

                s = d.attributeValue("\u4f4d\u7f6e_4172");
                float pos = 0;
                // A missing position is 0; others are scaled and limited to 1584.
                if (isNotEmpty(s))
                    pos = ValueParser.limit((float) (ValueParser.parseFloat(s, 0.0F) * scaleFactor), 22f * 72);

                // 需要取消的制表位
                String v = d.attributeValue("\u53d6\u6d88\u5236\u8868\u4f4d_4245");
                if (isNotEmpty(v) && ValueParser.parseBoolean(v)) {
                    if (removes == null) {
                        removes = new float[size];
                        removes[0] = pos;
                    } else {
                        if (pos > removes[delCount - 1])
                            removes[delCount] = pos;
                        else {
                            boolean inserted = false;
                            int i = delCount - 1;
                            for (; i >= 0; i--) {
                                if (pos < removes[i] && (i == 0 || pos > removes[i - 1])) {
                                    System.arraycopy(removes, i, removes, i + 1,
                                            delCount - i);
                                    removes[i] = pos;
                                    inserted = true;
                                    break;
                                } else if (pos == removes[i]) {
                                    break;
                                }
                            }
                            // 已有的位置不重复计数
                            if (!inserted) continue;
                        }
                    }
                    delCount++;
                    continue;
                }

                type = ValueParser.indexOf(ExportConstants.tabTypes,
                        d.attributeValue("\u7c7b\u578b_4173"));
                // An unknown tab type falls back to type 4.
                if (type == -1) type = 4;

                reses = WPAttributeUtil.addTab(reses, pos, type,
                        ValueParser.parseTabLeader(d.attributeValue("\u524d\u5bfc\u7b26_4174")));
            }

        }

        // Only the filled part of the removal array is passed on.
        if (delCount > 0) {
            float[] arr = new float[delCount];
            System.arraycopy(removes, 0, arr, 0, delCount);
            styleManager.setDeletedTabset(atts, arr);
        }
        styleManager.setTabset(atts, reses);

    }

    /**
     * Decides where outermost tables go: attachCells when true, the story sheet otherwise;
     * parseBodyElements checks the row counter that matches this choice.
     */
    protected boolean autoFit2 = true;

    public int nestingDepth;

    /**
     * List identifiers handed out so far; newUniqueId checks new values against it.
     */
    private IntList autoNumbering;

    /**
     * Auxiliary sheet of the current table's sheet. Row 203 holds table-wide values in numbered
     * columns, and rows from cellIndex onward hold the paragraphs written inside cells.
     */
    private DoorsSheet cellAttrTable;

    /**
     * Comment identifier to one past the position of the hidden anchor character written at the
     * comment region end.
     */
    private HashMap<String, Long> bookmarkEnds;

    /**
     * Comment identifier to currentColumn at the time its region ended; createComments passes it
     * to applyFontColorScheme.
     */
    private HashMap<String, Integer> commentIndexes;

    protected int currentColumn;

    /**
     * Comment identifiers in the order their regions ended, which is the order createComments
     * builds the comments in.
     */
    private Vector<String> commentKeys;

    /**
     * Number of comments built; it is the row in column 65 and, for appType 13, the number shown
     * in the comment title.
     */
    private int bodyLevel = 0;

    protected boolean inReferenceBlock;

    /**
     * After a field is removed, points currentField at the new innermost field, or at null when
     * none is open.
     */
    private void restoreCurrent() {
        CommentField last = null;
        if (count > 0) {
            int pos = count - 1;
            last = fieldStack.elementAt(pos);

        }
        currentField = last;
    }

    /**
     * Handles a region end by the type its start recorded in attrValues; an end whose start was
     * never seen is ignored.
     */
    private void applyRefAttribute(Element element) {
        try {
            String id = element.attributeValue("标识符引用_4168");
            String type = attrValues.get(id);

            if (HtmlUtils.isNotEmpty(id) && HtmlUtils.isNotEmpty(type)) {
                if (ExportConstants.REFERENCE_TYPES[0].equalsIgnoreCase(type)) {
                    recordPosition(id);
                } else if (ExportConstants.REFERENCE_TYPES[1].equalsIgnoreCase(type)) {
                    if (this.bookmarkEnds == null) {
                        this.bookmarkEnds = new HashMap<String, Long>();
                        this.commentIndexes = new HashMap<String, Integer>();
                        this.commentKeys = new Vector<String>();
                    }

                    // For a comment region the end is one past position because a hidden bell
                    // character is appended right after as the anchor; currentAttrs is then
                    // restored so the hidden flag does not reach later runs.
                    this.bookmarkEnds.put(id, Long.valueOf(this.position + 1L));
                    this.commentIndexes.put(id, Integer.valueOf(this.currentColumn));
                    this.commentKeys.addElement(id);
                    if(bookmarkPositions == null) {
                    	bookmarkPositions =	new HashMap<String, Long>();
                    }
                    // The start falls back to this position when no region start was recorded.
                    if(bookmarkPositions.get(id) == null) {
                    	bookmarkPositions.put(id, Long.valueOf(this.position));
                    }
                    this.inReferenceBlock = true;
                    ESimpleAttributeSet savedAttrs = this.currentAttrs.copyAttributes();
                    this.styleManager.setCommentHidden(this.currentAttrs, true);
                    this.appendText(TextConstants.bellString);
                    this.currentAttrs = savedAttrs;
                } else if (ExportConstants.REFERENCE_TYPES[2].equalsIgnoreCase(type)) {
                    // At a link end the link's row and target frame are cleared so later runs are
                    // not tagged with them.
                    this.applyHyperlinkState(id, false);
                    lastIndex2 = -1;
                    currentLinkName = null;
                } else if (ExportConstants.REFERENCE_TYPES[3].equalsIgnoreCase(type)) {
                    this.recordBookmark(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制项目符号对象及其各级设置，返回新对象的索引；没有源对象时返回 -1
     */
    private int duplicateColumnCells(int index, int level, int startValue) {
        // Used when a paragraph restarts numbering. The copy keeps the original list as its base,
        // or the original's own base if it is already a copy, gets a new identifier, and clones
        // levels from column 53 onward, one for single-level lists and nine otherwise. Example: a
        // restart at level 2 with start 5 sets start value 5 on the clone in column 55 only.
        BulletCellObject source = (BulletCellObject) this.sheet.getCellObjectForFC(52, index);
        if (source != null) {
            int newIndex = this.sheet.getColumnCount(52);
            BulletCellObject copy = (BulletCellObject) source.clone();
            if (source.getBaseIndex() > -1) {
                copy.setBaseIndex(source.getBaseIndex());
            } else {
                copy.setBaseIndex(index);
            }
            copy.setListId(this.newUniqueId());
            copy.setCopied(true);

            this.sheet.setCellObjectForFC(52, newIndex, copy);
            int levelCount = copy.isSingleLevel() ? 1 : 9;

            for (int i = 0; i < levelCount; ++i) {
                ListLevel levelObject = (ListLevel) this.sheet.getCellObjectForFC(53 + i, index);
                if (levelObject != null) {
                    levelObject = (ListLevel) levelObject.clone();
                    this.sheet.setCellObjectForFC(53 + i, newIndex, levelObject);
                    if (level == i && startValue > -1) {
                        levelObject.setStartValue(startValue);
                    }
                }
            }

            return newIndex;
        } else {
            return -1;
        }
    }

    /**
     * 生成一个与已用编号不重复的随机编号
     */
    private int newUniqueId() {
        // Draws random values until one is not in autoNumbering and records it there; the scan
        // starts over after each collision.
        Random random = new Random();
        int id = random.nextInt();
        int size = this.autoNumbering.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                if (id == this.autoNumbering.get(i)) {
                    id = random.nextInt();
                    i = 0;
                }
            }
        }
        this.autoNumbering.add(id);
        return id;
    }

    /**
     * Stores height, page-break and header-row settings as row extended attributes. Heights are
     * scaled points from 0 to 1584 stored in thousandths, so 18 gives 18000; a fixed height also
     * sets a flag entry, a minimum height does not, and out-of-range heights are skipped.
     */
    private void readRowAttributes(Element element, int row) {
        List children = element.elements();
        if (children == null) {
            return;
        }

        int size = children.size();
        for (int i = 0; i < size; ++i) {
            Element child = (Element) children.get(i);
            float height;
            if (child != null) {

                String name = child.getName();
                if ("高度_41B8".equals(name)) {
                    String fixedValue = child.attributeValue("固定值_41B9");
                    if (HtmlUtils.isNotEmpty(fixedValue)) {
                        height = (float) (ValueParser.parseFloat(fixedValue, 0.0F) * this.scaleFactor);
                        if (height >= 0.0F && height <= 1584.0F) {
                            this.styleSheet.setRowExtAttrIndex(row, '\u3f8d', 1);
                        } else {
                            continue;
                        }
                    } else {
                        String minValue = child.attributeValue("最小值_41BA");
                        if (!HtmlUtils.isNotEmpty(minValue)) {
                            continue;
                        }
                        height = (float) (ValueParser.parseFloat(minValue, 0.0F) * this.scaleFactor);
                        if (!(height >= 0.0F && height <= 1584.0F)) {
                            continue;
                        }
                    }

                    int value = Math.round(height * 1000.0F);
                    this.styleSheet.setRowExtAttrIndex(row, '\u3f84', value);
                } else if ("是否跨页_41BB".equals(name)) {
                    String text = child.getText();
                    if (HtmlUtils.isNotEmpty(text) && ValueParser.parseBoolean(text)) {
                        this.styleSheet.setRowExtAttrIndex(row, '\u3f85', 1);
                    }
                } else if ("是否表头行_41BC".equals(name)) {
                    String text = child.getText();
                    if (HtmlUtils.isNotEmpty(text) && ValueParser.parseBoolean(text)) {
                        this.styleSheet.setRowExtAttrIndex(row, '\u3f86', 1);
                    }
                }
            }

        }

    }

    /**
     * Appends the marker for a field phase, { at the start, | at the separator and } at the end,
     * as a hidden field-code run in currentAttrs. Each marker takes one position, which
     * handleFieldPhase relies on when placing positions.
     */
    private void applyBorderMarker(int type) {
        String marker = null;
        if (type == 0) {
            marker = "{";
        } else {
            marker = type == 1 ? "|" : "}";
        }

        this.markFieldAttrs(this.currentAttrs, 0);
        this.appendTextRun(this.currentAttrs, marker);
    }

    /**
     * Reads table properties into row 203 of cellAttrTable, the Table and attributeSet. An
     * absolute table width sets (203, 8) to 0 and a relative one sets it to 1, both with the width
     * in thousandths at (203, 5). Border and fill children go into cellAttr, whose index the
     * finally block gives the sheet even after a failure.
     */
    private void readColumnAttributes(Element element, Table table, ESimpleAttributeSet attributeSet) {
        try {
            List children = element.elements();
            if (children == null) {
                return;
            }
            int size = children.size();
            for (int i = 0; i < size; ++i) {
                Element child = (Element) children.get(i);
                if (child != null) {
                    String name = child.getName();
                    float value;
                    int index;
                    if ("宽度_41A1".equals(name)) {
                        String width = child.attributeValue("绝对宽度_41BF");
                        if (HtmlUtils.isNotEmpty(width)) {
                            value = (float) (ValueParser.parseFloat(width, 0.0F) * this.scaleFactor);
                            if (value >= 0.0F && value <= 1584.0F) {
                                this.cellAttrTable.setCellObjectForFC(203, 8, Integer.valueOf(0));
                                this.cellAttrTable.setCellObjectForFC(203, 5, Integer.valueOf((int) (value * 1000.0F)));
                            } else {
                                continue;
                            }
                        } else {
                            width = child.attributeValue("相对宽度_41C0");
                            if (HtmlUtils.isNotEmpty(width)) {
                                value = ValueParser.parseFloat(width, 0.0F);
                                if (value >= 0.0F && value <= 600.0F) {
                                    this.cellAttrTable.setCellObjectForFC(203, 8, Integer.valueOf(1));
                                    this.cellAttrTable.setCellObjectForFC(203, 5, Integer.valueOf((int) (value * 1000.0F)));
                                }
                            }
                        }
                    } else {
                        if ("列宽集_41C1".equals(name)) {
                            List widths = child.elements();
                            if (widths != null) {
                                int widthCount = widths.size();
                                colIndexStack.ensureCapacity(widthCount);

                                // Each column width is scaled, defaults to 100 when unparsable,
                                // and is stored in thousandths on the column and in blockMarks.
                                // Example: 36 gives 36000.
                                for (int col = 0; col < widthCount; ++col) {
                                    Element widthElement = (Element) widths.get(col);
                                    if (widthElement != null && "列宽_41C2".equals(widthElement.getName())) {
                                        String text = widthElement.getText();
                                        if (HtmlUtils.isNotEmpty(text)) {
                                            float colWidth = (float) (ValueParser.parseFloat(text, 100.0F) * this.scaleFactor);
                                            int colWidthValue = (int) (colWidth * 1000.0F);
                                            this.styleSheet.setColExtAttrIndex(col, '\u3f87', colWidthValue);
                                            this.blockMarks.add(colWidthValue);
                                        }
                                    }
                                }
                            }
                        } else if ("对齐_41C3".equals(name)) {
                            name = child.getText();
                            if (HtmlUtils.isNotEmpty(name)) {
                                index = ValueParser.indexOf(ExportConstants.ALIGN_NAMES, name);
                                if (index >= 0 && index < 3) {
                                    this.cellAttrTable.setCellObjectForFC(203, 9, Integer.valueOf(index));
                                    this.styleManager.setParaAlignType(attributeSet, index);
                                }
                            }
                        } else {
                            if ("左缩进_41C4".equals(name)) {
                                name = child.getText();
                                if (!HtmlUtils.isNotEmpty(name)) {
                                    continue;
                                }

                                // The left indent accepts -1080 to 1080 points after scaling and
                                // is stored in thousandths.
                                value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                if (!(value >= -1080.0F && value <= 1080.0F)) {
                                    continue;
                                }
                                this.cellAttrTable.setCellObjectForFC(203, 10, (int) (value * 1000.0F));
                                continue;
                            }
                            if ("文字表边框_4227".equals(name)) {
                                parseBorders(child);
                            } else if ("填充_4134".equals(name)) {
                                parseFillElement(child);
                            } else if ("是否自动调整大小_41C8".equals(name)) {
                                name = child.getText();
                                if (!HtmlUtils.isNotEmpty(name)) {
                                    continue;
                                }

                                index = ValueParser.parseBoolean(name) ? 1 : 0;
                                this.cellAttrTable.setCellObjectForFC(203, 6, index);
                            } else if ("默认单元格边距_41CA".equals(name)) {
                                name = child.attributeValue("左_C608");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 5.4F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        this.cellAttrTable.setCellObjectForFC(203, 3, Integer.valueOf((int) (value * 1000.0F)));
                                    }
                                }

                                name = child.attributeValue("上_C609");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        this.cellAttrTable.setCellObjectForFC(203, 1, Integer.valueOf((int) (value * 1000.0F)));
                                    }
                                }

                                name = child.attributeValue("右_C60A");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 5.4F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        this.cellAttrTable.setCellObjectForFC(203, 4, Integer.valueOf((int) (value * 1000.0F)));
                                    }
                                }

                                name = child.attributeValue("下_C60B");
                                if (!HtmlUtils.isNotEmpty(name)) {
                                    continue;
                                }
                                value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                if (!(value >= 0.0F && value <= 1584.0F)) {
                                    continue;
                                }
                                this.cellAttrTable.setCellObjectForFC(203, 2, Integer.valueOf((int) (value * 1000.0F)));
                                continue;
                            }
                            if ("默认单元格间距_41CB".equals(name)) {
                                name = child.getText();
                                if (!HtmlUtils.isNotEmpty(name)) {
                                    continue;
                                }

                                // A positive spacing is stored in thousandths and zero is stored
                                // as -1; negative values are ignored.
                                value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                if (value > 0.0F && value <= 1584.0F) {
                                    this.cellAttrTable.setCellObjectForFC(203, 0, (int) (value * 1000.0F));
                                } else if (value == 0.0F) {
                                    this.cellAttrTable.setCellObjectForFC(203, 0, -1);
                                }
                            } else if ("绕排_41C5".equals(name)) {
                                name = child.getText();
                                if (HtmlUtils.isNotEmpty(name) && "around".equals(name)) {
                                    if ("around".equals(name)) {
                                        this.cellAttrTable.setCellObjectForFC(203, 11, Integer.valueOf(1));
                                        this.styleManager.setNeedRaoPai(attributeSet, true);
                                        table.setLayoutType((byte) 0);
                                    } else {
                                        this.cellAttrTable.setCellObjectForFC(203, 11, Integer.valueOf(0));
                                        this.styleManager.setNeedRaoPai(attributeSet, false);
                                    }
                                }
                            } else if ("绕排边距_41C6".equals(name)) {
                                name = child.attributeValue("左_C608");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        table.setLevelLeft(value * Units.POINT_SCALE);
                                    }
                                }

                                name = child.attributeValue("上_C609");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        table.setLevelUp(value * Units.POINT_SCALE);
                                    }
                                }

                                name = child.attributeValue("右_C60A");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        table.setLevelRight(value * Units.POINT_SCALE);
                                    }
                                }

                                name = child.attributeValue("下_C60B");
                                if (HtmlUtils.isNotEmpty(name)) {
                                    value = (float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor);
                                    if (value >= 0.0F && value <= 1584.0F) {
                                        table.setLevelDown(value * Units.POINT_SCALE);
                                    }
                                }
                            } else if ("位置_41C7".equals(name)) {
                                // Horizontal position: an absolute value becomes the table X with
                                // alignment type -1; a relative reference 0 to 2 also becomes the
                                // paragraph alignment and (203, 9), while 3 and 4 only set the
                                // table's alignment type.
                                Element horizontal = child.element("水平_4106");
                                String relativeTo;
                                if (horizontal != null) {
                                    relativeTo = horizontal.attributeValue("相对于_410C");
                                    if (HtmlUtils.isNotEmpty(relativeTo)) {
                                        index = ValueParser.indexOf(ExportConstants.HOR_RELATIVE_NAMES, relativeTo);
                                        if (index >= 0 && index < 3) {
                                            table.setHorAlignTo((byte) index);
                                        }
                                    }

                                    List positions = horizontal.elements();
                                    if (positions != null && positions.size() == 1) {
                                        Element posElement = (Element) positions.get(0);
                                        if (posElement != null) {
                                            String posName = posElement.getName();
                                            if ("绝对_4107".equals(posName)) {
                                                name = posElement.attributeValue("值_4108");
                                                if (HtmlUtils.isNotEmpty(name)) {
                                                    table.setX(ValueParser.limit((float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor), 1584.0F) * Units.POINT_SCALE);
                                                    table.setHorAlignType((byte) -1);
                                                }
                                            } else if ("相对_4109".equals(posName)) {
                                                name = posElement.attributeValue("参考点_410A");
                                                if (HtmlUtils.isNotEmpty(name)) {
                                                    index = ValueParser.indexOf(ExportConstants.HOR_REFERENCE_NAMES, name);
                                                    if (index >= 0 && index < 3) {
                                                        table.setHorAlignType((byte) index);
                                                        this.cellAttrTable.setCellObjectForFC(203, 9, Integer.valueOf(index));
                                                        this.styleManager.setParaAlignType(attributeSet, index);
                                                    } else if (index >= 3 && index < 5) {
                                                        table.setHorAlignType((byte) index);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Vertical position: a relative-to value other than 2 stops the
                                // table moving with text; an absolute value sets Y with alignment
                                // type -1, and references 0 to 4 set the alignment type.
                                Element vertical = child.element("垂直_410D");
                                if (vertical != null) {
                                    relativeTo = vertical.attributeValue("相对于_C647");
                                    if (HtmlUtils.isNotEmpty(relativeTo)) {
                                        index = ValueParser.indexOf(ExportConstants.VER_RELATIVE_NAMES, relativeTo);
                                        if (index >= 0 && index < 3) {
                                            table.setVerAlignTo((byte) index);
                                            if (index != 2) {
                                                table.setMovedByText(false);
                                            }
                                        }
                                    }

                                    List positions = vertical.elements();
                                    if (positions != null && positions.size() == 1) {
                                        Element posElement = (Element) positions.get(0);
                                        if (posElement != null) {
                                            String posName = posElement.getName();
                                            if ("绝对_4107".equals(posName)) {
                                                name = posElement.attributeValue("值_4108");
                                                if (HtmlUtils.isNotEmpty(name)) {
                                                    table.setY(ValueParser.limit((float) (ValueParser.parseFloat(name, 0.0F) * this.scaleFactor), 1584.0F) * Units.POINT_SCALE);
                                                    table.setVerAlignType((byte) -1);
                                                }
                                            } else if ("相对_4109".equals(posName)) {
                                                name = posElement.attributeValue("参考点_410B");
                                                if (HtmlUtils.isNotEmpty(name)) {
                                                    index = ValueParser.indexOf(ExportConstants.VER_REFERENCE_NAMES, name);
                                                    if (index >= 0 && index < 5) {
                                                        table.setVerAlignType((byte) index);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("是否允许重叠_4231".equals(name)) {
                                name = child.getText();
                                if (HtmlUtils.isNotEmpty(name)) {
                                    table.setAllowOverlap(ValueParser.parseBoolean(name));
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            int attrIndex = this.attrPool.getAttrIndex2(this.cellAttr);
            this.styleSheet.setAttrIndex(attrIndex);
        }

    }

    protected int charStart;

    protected int charEnd;

    protected Vector<HyperLink> hyperLinks;

    protected Vector<String> linkNames2;

    public String basePath;

    protected boolean firstPass = true;

    private SpreadsheetBook book;

    protected DoorsSheet slideSheet;

    protected int cellEnd = 251;

    protected int defaultRowHeight = 111;

    private int cellIndex = 251;

    private Vector<Element> elementList = new Vector<Element>();

    private Vector<Long> longList = new Vector<Long>();

    protected IntObjectMap positionMap = new IntObjectMap(12);

    protected LayoutEngine layoutEngine = new LayoutEngine(24);

    private Hashtable<String, Long> pendingFirst = new Hashtable<String, Long>();

    private Hashtable<String, Long> pendingLast = new Hashtable<String, Long>();

    private int depth;

    /**
     * Builds a HyperLink and stores it in hyperlinks under key; for docType 33 it also goes into
     * bookmarkLinks and, with a tip, into linkTargets under name. For docType 34 the prefixes from
     * LINK_PREFIXES choose slide actions, and index 4 maps to action 5, so action numbers are not
     * simply prefix indices.
     */
    private void createLink(String name, String key, String address, String targetFrame, String tipText,
            String subAddress, String display, boolean visited, boolean history, boolean newWindow, String bookmark) {
        try {
            String linkText = bookmark;
            HyperLink hyperlink = new HyperLink();
            String target;
            if (HtmlUtils.isNotEmpty(address)) {
                target = address;
            } else {
                // An empty address becomes a single space so the prefix checks below never meet
                // null.
                target = " ";
            }
            if (docType == 34) {
                if (ExportConstants.LINK_PREFIXES[0].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[0]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(0);
                } else if (ExportConstants.LINK_PREFIXES[1].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[1]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(1);
                } else if (ExportConstants.LINK_PREFIXES[2].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[2]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(2);
                } else if (ExportConstants.LINK_PREFIXES[3].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[3]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(3);
                } else if (ExportConstants.LINK_PREFIXES[4].equalsIgnoreCase(target)) {
                    hyperlink.setHyperlink(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[4]);
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(2);
                    hyperlink.setActionIndex(5);
                } else if (target.startsWith(ExportConstants.LINK_PREFIXES[6])) {
                    hyperlink.setHyperlink(1, target.substring(ExportConstants.LINK_PREFIXES[6].length()));
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(1);
                    hyperlink.setActionIndex(6);
                } else if (target.startsWith(ExportConstants.LINK_PREFIXES[7])) {
                    if (hyperLinks == null) {
                        hyperLinks = new Vector<HyperLink>();
                        linkNames2 = new Vector<String>();
                    }
                    hyperLinks.add(hyperlink);
                    linkNames2.add(target.substring(ExportConstants.LINK_PREFIXES[7].length()));
                    hyperlink.setHyperlinkType(2);
                    hyperlink.setPGType(0);
                    hyperlink.setActionIndex(7);
                } else if (target.startsWith(ExportConstants.LINK_PREFIXES[8])) {
                    hyperlink.setHyperlink(3, target.substring(ExportConstants.LINK_PREFIXES[8].length()));
                } else {
                    hyperlink.setHyperlink(0, target);
                }
                hyperlink.setSlideSheetID(slideSheet.getID());
                hyperlink.setSheet(sheet);
            } else {
                hyperlink.setSheet(sheet);
                if (docType == 32) {
                    hyperlink.setWPSheetID(slideSheet.getID());
                }
                if (target.startsWith(ExportConstants.LINK_PREFIXES[8])) {
                    hyperlink.setHyperlink(3, target.substring(ExportConstants.LINK_PREFIXES[8].length()));
                } else if (bookmark != null && docType == 32) {
                    // Bookmark targets in docType 32: _Top gets type 0 and a fixed label, other
                    // names with a leading underscore get type 1 and lose the underscore in the
                    // shown text, and all others get type 2. OLE_LINK bookmarks are remembered in
                    // oleBookmarks so restoreBookmarks keeps them.
                    if (bookmark.equalsIgnoreCase("_Top")) {
                        hyperlink.setWPType(0);
                        hyperlink.setWPBookmarkName(bookmark);
                        linkText = DocumentLabels.topDocument;
                    } else if (bookmark.startsWith("_")) {
                        hyperlink.setWPType(1);
                        hyperlink.setWPBookmarkName(bookmark);
                        linkText = bookmark.substring(1);
                    } else {
                        hyperlink.setWPType(2);
                        hyperlink.setWPBookmarkName(bookmark);
                        if (bookmark.toUpperCase().startsWith("OLE_LINK")) {
                            oleBookmarks.addElement(bookmark);
                        }
                    }
                    hyperlink.setHyperlinkType(1);
                    hyperlink.setHyperlink(1, linkText);
                } else {
                    // A leading slash before a drive letter is dropped: /C:/a.doc becomes
                    // C:/a.doc.
                    if (target.startsWith("/") && target.indexOf(":") == 2) {
                        target = target.substring(1);
                    }
                    if (docType == 32) {
                        hyperlink.setHyperlink(0, target);
                    } else if (docType == 33) {
                        // For docType 33 an address containing ! or lacking a dot, such as
                        // Sheet1!A1 or Total, gets index 1 and type 0, while a.xls gets index 0.
                        if (target.indexOf("!") != -1 || target.indexOf(".") == -1) {
                            hyperlink.setHyperlink(1, target);
                            hyperlink.setHyperlinkType(0);
                        } else {
                            hyperlink.setHyperlink(0, target);
                        }
                    }
                }
                if (HtmlUtils.isNotEmpty(targetFrame)) {
                    if (linkTargets2 == null) {
                        linkTargets2 = new Hashtable<String, String>();
                    }
                    linkTargets2.put(key, targetFrame);
                }
            }
            if (HtmlUtils.isNotEmpty(tipText)) {
                if (sheet != null) {
                    hyperlink.setTipText(tipText);
                }
            }
            if (docType == 33) {
                if (bookmarkLinks == null) {
                    bookmarkLinks = new Hashtable<String, HyperLink>();
                }
                bookmarkLinks.put(name, hyperlink);

                if (HtmlUtils.isNotEmpty(tipText)) {
                    if (linkTargets == null) {
                        linkTargets = new Hashtable<String, String>();
                    }
                    linkTargets.put(name, tipText);
                }
                if (hyperlinks == null) {
                    hyperlinks = new Hashtable<String, HyperLink>();
                }
                hyperlinks.put(key, hyperlink);
            } else {
                if (hyperlinks == null) {
                    hyperlinks = new Hashtable<String, HyperLink>();
                }
                hyperlinks.put(key, hyperlink);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts a table from no outer borders, no inner lines and no automatic sizing, then applies
     * the table style's based-on chain and finally the element's own properties, so each later
     * source overrides the earlier ones.
     */
    private void applyStyleRef(Element element, Table table, ESimpleAttributeSet attrs) {
        AttributeUtil.setAttr(attrs, -311, 0);
        if (cellAttr == null) {
            cellAttr = new DCellAttr();
        } else {
            cellAttr.clear();
        }
        cellAttr.hasTopB = true;
        cellAttr.tbType = -2;
        cellAttr.hasLeftB = true;
        cellAttr.lbType = -2;
        cellAttr.hasBottomB = true;
        cellAttr.bbType = -2;
        cellAttr.hasRightB = true;
        cellAttr.rbType = -2;
        cellAttrTable.setCellObjectForFC(203, 18, Integer.valueOf(-2));
        cellAttrTable.setCellObjectForFC(203, 21, Integer.valueOf(-2));
        cellAttrTable.setCellObjectForFC(203, 6, Integer.valueOf(0));
        String styleAttr = element.attributeValue("式样引用_419C");
        if (HtmlUtils.isNotEmpty(styleAttr) && styleElements != null) {
            Element styleElement = styleElements.get(styleAttr);
            if (styleElement != null) {
                applyBasedStyle(styleElement, table, attrs, styleAttr, 0);
            }
        }
        readColumnAttributes(element, table, attrs);
    }

    /**
     * Applies a style's based-on chain first and the style itself last, so nearer styles win: for
     * C based on B based on A the order is A, B, C. The chain stops after ten levels or when a
     * style names itself.
     */
    private void applyBasedStyle(Element element, Table table, ESimpleAttributeSet attrs, String styleName, int level) {
        // limits the depth of the based-style chain
        if (level < 10) {
            String basedStyle = element.attributeValue("基式样引用_4104");
            if (HtmlUtils.isNotEmpty(basedStyle) && !basedStyle.equals(styleName)) {
                Element basedElement = styleElements.get(basedStyle);
                if (basedElement != null) {
                    applyBasedStyle(basedElement, table, attrs, basedStyle, level + 1);
                }
            }
        }
        readColumnAttributes(element, table, attrs);
    }

    /**
     * Drops every revision whose type, read from its range, is 12 from both parallel lists at the
     * same index, keeping them aligned.
     */
    private void removeDeletedRevisions() {
        if (revisionRanges != null) {
            int size = revisionRanges.size();
            if (size > 0) {
                int index = 0;
                while (index < size) {
                    int[] range = revisionRanges.get(index);
                    if (styleManager.getRevisionType(range, 0) == 12) {
                        revisionRanges.remove(index);
                        revisionAuthors.remove(index);
                        size--;
                    } else {
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Returns the innermost Field without removing it, or null when none is open; popFieldObject
     * does the removal.
     */
    private Field popField() {
        int size = fieldObjects.size();
        Field field = size > 0 ? fieldObjects.elementAt(size - 1) : null;
        return field;
    }

    /**
     * Code that starts with EQ \* after trimming and upper-casing is a phonetic guide; any other
     * EQ code goes to applyEquation.
     */
    private void dispatchField() {
        if (currentField.codeText.trim().toUpperCase().startsWith("EQ \\*")) {
            parseRunProperties();
        } else {
            applyEquation();
        }
    }

    /**
     * Keeps the first position seen for a name and always overwrites the last one.
     */
    private void recordPosition(String name) throws Exception {
        if (firstPositions.get(name) == null) {
            firstPositions.put(name, position);
        }
        lastPositions.put(name, position);
    }

    /**
     * Same as recordPosition but for the pending bookmark tables.
     */
    private void recordBookmark(String name) throws Exception {
        if (pendingFirst.get(name) == null) {
            pendingFirst.put(name, position);
        }
        pendingLast.put(name, position);
    }

    /**
     * Rebuilds text from an EQ field's code. It needs an opening parenthesis, then a comma, then a
     * last closing parenthesis; the first and second parts are the texts around the comma. With
     * only parentheses the inner text is written unchanged.
     */
    private void applyEquation() {
        try {
            String text = currentField.codeText;
            String unitedText = "";
            int left = text.indexOf("(");
            int comma = text.indexOf(",");
            int right = text.lastIndexOf(")");
            int aboveLength = 0;
            if (left > 0 && comma > left && right > comma) {
                float fontSize = 10.5f;
                int firstStart = left + 1;
                String firstPart = text.substring(firstStart, comma);
                int secondStart = comma + 1;
                String secondPart = text.substring(secondStart, right);
                int acIndex = text.indexOf("\\ac");
                if (acIndex > 0 || text.indexOf("\\ad") > 0) {
                    // enclosed characters
                    if (BookmarkSupport.isEnclosureSymbol(firstPart)) {
                        String swapText = firstPart;
                        firstPart = secondPart;
                        secondPart = swapText;
                        int swapStart = firstStart;
                        firstStart = secondStart;
                        secondStart = swapStart;
                    }
                    ESimpleAttributeSet attrs = currentAttrs;
                    int count = currentField.texts.size();
                    int circleStyle = 1;
                    if (count > 0) {
                        int offset = 0;
                        for (int i = 0; i < count; i++) {
                            String run = currentField.texts.elementAt(i);
                            if (firstStart >= offset && firstStart < run.length() + offset) {
                                attrs = currentField.textAttrs.elementAt(i);
                                break;
                            }
                            offset += run.length();
                        }
                        offset = 0;
                        // The enclosure's run decides the style: a run with a position offset of
                        // type 2 gives circle style 2, any other gives 1, and its font size sets
                        // the size ratio. Example: a 15-point enclosure on 10.5-point text gives
                        // 15 / 10.5, about 1.43.
                        for (int i = 0; i < count; i++) {
                            String run = currentField.texts.elementAt(i);
                            if (secondStart >= offset && secondStart < run.length() + offset) {
                                ESimpleAttributeSet runAttrs = currentField.textAttrs.elementAt(i);
                                boolean plain = (!AttributeUtil.hasAttribute(runAttrs, -292, document2))
                                        || styleManager.getCharPositionType(runAttrs) != 2;
                                if (!plain) {
                                    circleStyle = 2;
                                }
                                fontSize = styleManager.getFontSize(runAttrs, attributeState.baseAttributes);
                                break;
                            }
                            offset += run.length();
                        }
                    }
                    styleManager.setFarEastScript(attrs, true);
                    if (firstPart.length() <= 0) {
                        return;
                    }
                    applyAlignment(attrs);
                    appendTextRun(attrs, firstPart);
                    float baseSize = styleManager.getFontSize(attrs, attributeState.baseAttributes);
                    if (circleStyle == 1) {
                        styleManager.setFontSize(attrs, fontSize);
                    }
                    styleManager.setCircledCharStyle(attrs, circleStyle);
                    styleManager.setCircle(attrs, secondPart);
                    styleManager.setCircleSize(attrs, fontSize / baseSize);
                } else if (text.indexOf("\\up") > 0) {
                    // combined characters
                    ESimpleAttributeSet attrs = currentAttrs;
                    int innerLeft = firstPart.indexOf('(');
                    int innerRight = firstPart.indexOf(')');
                    int secondLeft = secondPart.indexOf('(');
                    int secondRight = secondPart.indexOf(')');
                    if (innerLeft > 0 && innerRight > innerLeft) {
                        int sizeStart = firstPart.indexOf("\\up") + 3;
                        if (sizeStart < innerLeft) {
                            fontSize = NumberUtil2.parseFloat(firstPart.substring(sizeStart, innerLeft).trim());
                        }
                        int innerStart = innerLeft + 1;
                        unitedText = "" + firstPart.substring(innerStart, innerRight);
                        int innerLength = innerRight - innerLeft - 1;
                        int count = currentField.texts.size();
                        if (count > 0) {
                            // textPos is the upper text's offset in the whole code, since
                            // firstPart starts one after the opening parenthesis.
                            int textPos = innerStart + left + 1;
                            int offset = 0;
                            for (int i = 0; i < count; i++) {
                                String run = currentField.texts.elementAt(i);
                                if (textPos >= offset && textPos < run.length() + offset) {
                                    attrs = currentField.textAttrs.elementAt(i);
                                    break;
                                }
                                offset += run.length();
                            }
                        }
                        aboveLength = innerLength;
                    }
                    if (secondLeft > 0 && secondRight > secondLeft) {
                        unitedText = unitedText + secondPart.substring(secondLeft + 1, secondRight);
                    }
                    if (aboveLength == 0) {
                        aboveLength = unitedText.length();
                    }
                    if (attrs != null) {
                        fontSize = styleManager.getFontSize(attrs, attributeState.baseAttributes);
                    } else {
                        attrs = currentAttrs;
                        styleManager.setFontSize(attrs, fontSize);
                    }
                    if (unitedText.length() <= 0) {
                        return;
                    }
                    applyAlignment(attrs);
                    appendTextRun(attrs, unitedText);
                    styleManager.setIsUnitedChar(attrs, true);
                    String fontName;
                    // One font name serves both scripts: the Latin name when a Latin font is set
                    // and the run is not far-east script, otherwise the Asian name.
                    if (AttributeUtil.hasAttribute(attrs, -58, document2) && !styleManager.isFarEastScript(attrs)) {
                        fontName = styleManager.getLatinNameForFC(attrs);
                    } else {
                        fontName = styleManager.getAsiaNameForFC(attrs);
                    }
                    styleManager.setUnitedAsiaFontName(attrs, fontName);
                    styleManager.setUnitedLatinFontName(attrs, fontName);
                    styleManager.setUnitedCharFontSize(attrs, fontSize);
                    styleManager.setUnitedCharAboveLength(attrs, aboveLength);
                    styleManager.setUnitedCharZoom(attrs, styleManager.getCharZoom(attrs));
                } else {
                    // Other EQ forms write both parts joined, in the first collected run's
                    // attributes or in currentAttrs.
                    appendTextRun(currentField.textAttrs.size() > 0 ? currentField.textAttrs.elementAt(0) : currentAttrs,
                            firstPart.concat(secondPart));
                }
            } else if (left > 0 && right > left) {
                String inner = text.substring(left + 1, right);
                if (inner.length() > 0) {
                    appendTextRun(currentField.textAttrs.size() > 0 ? currentField.textAttrs.elementAt(0) : currentAttrs,
                            inner);
                }
            }
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }
    }

    /**
     * Pushes a new field in its code phase. Five type names are mapped here and all others through
     * BookmarkSupport; a type of -1 stays inactive, so its code text is only collected and no
     * Field is created.
     */
    private void beginField(Element element) {
        ++depth;
        ++count;
        currentField = new CommentField();
        currentField.phase = 19;
        fieldStack.addElement(currentField);
        String type = element.attributeValue("类型_416E");
        String locked = element.attributeValue("是否锁定_416F");
        if (ExportConstants.BOOLEAN_NAMES[1].equalsIgnoreCase(locked)) {
            currentField.locked = true;
        }
        if ("FilePath".equalsIgnoreCase(type)) {
            currentField.fieldType = 46;
        } else if ("XE".equalsIgnoreCase(type)) {
            currentField.fieldType = 87;
        } else if ("Option".equalsIgnoreCase(type)) {
            currentField.fieldType = 124;
        } else if ("Judge".equalsIgnoreCase(type)) {
            currentField.fieldType = 125;
        } else if ("Custom".equalsIgnoreCase(type)) {
            currentField.fieldType = 126;
        } else {
            currentField.fieldType = BookmarkSupport.getFieldType(type);
        }
        if (currentField.fieldType != -1) {
            currentField.active = true;
            currentField.startPosition = position;
            if (shouldShowField()) {
                handleFieldPhase(0);
            }
        }
    }

    /**
     * For a type 86 field, appends an l switch with the leader of the right-most tab of the
     * paragraph as hidden code. A leader of 0 adds nothing, and with no tabs the leader is 1.
     * Example: code ending in a space with leader 2 gets \l "2" without an extra space.
     */
    private void applyTabLeader() {
        try {
            if (depth > 0) {
                currentField = fieldStack.elementAt(depth - 1);
                if (currentField.fieldType == 86) {
                    String s1 = " ";
                    String s2 = "\\l \"";
                    String s4 = "\"";
                    int leader = 1;
                    short[] tabset = styleManager.getTabset(attributeState.baseAttributes);
                    if (tabset != null) {
                        int len = AttributeUtil.getTabCount(tabset);
                        float maxTab = -1;
                        for (int k = 0; k < len; k++) {
                            float tab = AttributeUtil.getTabPosition(tabset, k);
                            if (tab > maxTab) {
                                leader = AttributeUtil.getTabLeader(tabset, k);
                                maxTab = tab;
                            }
                        }
                    }
                    if (leader == 0) {
                        return;
                    }
                    if (!currentField.codeText.endsWith(" ")) {
                        s1 = s1 + s2;
                    } else {
                        s1 = s2;
                    }
                    s1 = s1 + String.valueOf(leader) + s4;
                    ESimpleAttributeSet attrs = currentAttrs.copyAttributes();
                    markFieldAttrs(attrs, 0);
                    appendTextRun(attrs, s1);
                }
            }
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }
    }

    /**
     * Closes the innermost field. A shown field still in its code phase first gets a separator and
     * a single-space result unless its type has no result, then its end marker, and its Field is
     * removed. Hidden type 69 fields become OLE links, and type 62 fields are parsed from the text
     * they collected.
     */
    private void endField() {
        if (depth > 0) {
            currentField = fieldStack.elementAt(--depth);
            boolean shown = currentField.active && shouldShowField();
            if (shown) {
                if (currentField.phase == 19) {
                    if (!BookmarkSupport.isResultlessField(currentField.fieldType)) {
                        appendSpace();
                    }
                }
                currentField.endPosition = position;
                if (currentField.fieldType == 86) {
                    dirtyFlag = false;
                }
                handleFieldPhase(2);
                popFieldObject();
            } else if (currentField.fieldType == 69) {
                parseOleLink();
            } else if (currentField.fieldType == 62) {
                dispatchField();
            }
            fieldStack.removeElementAt(depth);
            --count;
        }
        restoreCurrent();
    }

    /**
     * Reads rules.xml directly under basePath, so basePath must end with a separator; returns null
     * when the file is missing or unreadable.
     */
    public Element readRules() {
        Element result = null;
        String path = basePath.concat("rules.xml");
        result = readXmlFile(path);
        return result;
    }

    public Element readStyles() {
        Element result = null;
        String path = basePath.concat("styles.xml");
        result = readXmlFile(path);
        return result;
    }

    public Element readTheme() {
        Element result = null;
        String path = basePath.concat("theme.xml");
        result = readXmlFile(path);
        return result;
    }

    public Element readUserData() {
        Element result = null;
        String path = basePath + "app" + File.separator + "userdata.xml";
        result = readXmlFile(path);
        return result;
    }

    /**
     * Style names are keyed by their hashCode in positionMap; a missing or negative entry gives
     * -1, so callers test for an index above -1.
     */
    public int lookupNameIndex(String name) {
        Integer result = (Integer) positionMap.get(name
                .hashCode());
        if (result == null || result.intValue() < 0) {
            return -1;
        } else {
            return result.intValue();
        }
    }

    /**
     * Flushes the buffered paragraph into the row the context selects and starts a new buffer.
     * Inside a table it becomes the next cell-content row; in stories 0 to 4 it goes into
     * slideSheet at defaultRowHeight; in 5 and 6 into sheet at cellEnd.
     */
    protected void advanceSequence() {
        if (lastIndex > 0) {
            position = lastPos = writeRowObjects(cellAttrTable,
                    cellIndex, lastPos);
            cellIndex++;
            attributeState.reset();
        } else {
            switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                position = lastPos = writeRowObjects(slideSheet,
                        defaultRowHeight, lastPos);
                defaultRowHeight++;
                attributeState.reset();
                return;
            case 5:
                // First paragraph of a comment: the title run and a hidden bell run are placed in
                // front. createComments has already advanced position by the title length plus one
                // for them.
                if (hasContent) {
                    hasContent = false;
                    attributeState.names.insertElementAt(TextConstants.bellString, 0);
                    attributeState.index++;
                    ESimpleAttributeSet hiddenAttrs = new ESimpleAttributeSet(
                            CharCodes.emptyShorts);
                    styleManager.setCommentHidden(hiddenAttrs, true);
                    attributeState.attributeHistory.insertElementAt(hiddenAttrs, 0);
                    attributeState.names.insertElementAt(commentText, 0);
                    attributeState.index++;
                    ESimpleAttributeSet titleAttrs = new ESimpleAttributeSet(
                            CharCodes.emptyShorts);
                    if (docType == 34) {
                        styleManager.setBold(titleAttrs, true);
                    } else {
                        styleManager.setBasedStyle(titleAttrs, styleManager.getStyleIndexByID(106));
                    }
                    attributeState.attributeHistory.insertElementAt(titleAttrs, 0);
                }
                // falls through
            case 6:
                lastPos = writeRowObjects(sheet, cellEnd, lastPos);
                position = lastPos;
                // flagBits follows the end, so the next comment or text box continues from here.
                this.flagBits = lastPos;
                cellEnd++;
                // falls through
            default:
                attributeState.reset();
                return;
            }
        }
    }

    private static final int NAME_TABLE_ID = 21;

    public static final int WORD_FORMAT = 32;

    public static final int WPS_FORMAT = 34;

    public static final String DEFAULT_ALIAS = "Unknown";

    public static final int REVISION_TYPE_FORMAT_IN_COMMENT = 12;

    public static final int REVISION_TYPE_FORMAT = 17;

    protected int currentBookmarkIndex;

    protected boolean bulletNumbered;

    protected HashMap<String, String> aliases;

    public DoorsSheet document;

    private IntList pendingMarks;

    private float defaultFontSize;

    private IntList savedMarks;

    protected HashMap<String, Element> namedElements;

    protected AttributeState presentation = new AttributeState();


    // 读取修订标记，并在修订跟踪器中登记对应记录
    protected void readRevision(Element elem, boolean inComment) {
        // Registers a revision from a start element and keeps it active until the matching end
        // removes it. The type is 1 for insert, 2 for delete, and 12 or 17 for format inside or
        // outside comments; other types are ignored. The author comes from the referenced
        // information through aliases and is Unknown when either is missing; the date defaults to
        // now.
        final long now = System.currentTimeMillis();
        final String trackId = elem.attributeValue("标识符_4220");
        final String typeStr = elem.attributeValue("类型_4221");
        if (!HtmlUtils.isNotEmpty(trackId) || !HtmlUtils.isNotEmpty(typeStr)) {
            return;
        }
        int revisionType;
        if ("insert".equals(typeStr)) {
            revisionType = 1;
        } else if ("delete".equals(typeStr)) {
            revisionType = 2;
        } else if ("format".equals(typeStr)) {
            revisionType = inComment ? REVISION_TYPE_FORMAT_IN_COMMENT : REVISION_TYPE_FORMAT;
        } else {
            revisionType = -1;
        }
        if (revisionType == -1) {
            return;
        }
        final String ref = elem.attributeValue("修订信息引用_4222");
        String author = DEFAULT_ALIAS;
        long date = now;
        if (elementMap != null && HtmlUtils.isNotEmpty(ref)) {
            final Element referenced = elementMap.get(ref);
            if (referenced != null) {
                final String resolvedAuthor = referenced.attributeValue("作者_B611");
                String alias = HtmlUtils.isNotEmpty(resolvedAuthor) ? aliases.get(resolvedAuthor) : DEFAULT_ALIAS;
                if (HtmlUtils.isNotEmpty(alias)) {
                    author = alias;
                }
                final String dateStr = referenced.attributeValue("日期_B612");
                if (HtmlUtils.isNotEmpty(dateStr)) {
                    date = BookmarkSupport.parseDate(dateStr);
                }
            }
        }
        final int[] range = document2.getTracker().buildRevisionAttrs(false, null, author, revisionType, date);
        if (this.revisionAuthors == null) {
            this.revisionAuthors = new ArrayList();
            this.revisionRanges = new ArrayList();
        }
        boolean inserted = false;
        // 插入修订排在第一个删除修订之前
        if (revisionType == 1) {
            for (int i = 0; i < this.revisionRanges.size(); i++) {
                // The check reads the revision type from element 1 of each stored array.
                if (this.revisionRanges.get(i)[1] == 2) {
                    this.revisionAuthors.add(i, trackId);
                    this.revisionRanges.add(i, range);
                    inserted = true;
                    break;
                }
            }
        }
        if (!inserted) {
            this.revisionAuthors.add(trackId);
            this.revisionRanges.add(range);
        }
    }

    /**
     * Removes the active revision whose start identifier matches; an identifier that is not active
     * changes nothing.
     */
    protected void removeRevision(Element elem) {
        if (this.revisionAuthors == null) {
            return;
        }
        String startId = elem.attributeValue("开始标识引用_4224");
        if (HtmlUtils.isNotEmpty(startId)) {
            int index = this.revisionAuthors.indexOf(startId);
            if (index >= 0) {
                this.revisionAuthors.remove(index);
                this.revisionRanges.remove(index);
            }
        }
    }

    /**
     * Rebuilds aliases from user identifier to user name; entries lacking either value are
     * skipped.
     */
    protected void loadUsers(Element root) {
        final List children = root.elements();
        if (children == null) {
            return;
        }
        this.aliases = new HashMap();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element current = (Element) children.get(i);
            if (current != null && "用户_B668".equals(current.getName())) {
                final String markId = current.attributeValue("标识符_4100");
                final String userName = current.attributeValue("姓名_41DC");
                if (HtmlUtils.isNotEmpty(markId) && HtmlUtils.isNotEmpty(userName)) {
                    this.aliases.put(markId, userName);
                }
            }
        }
    }

    /**
     * Only links with index 1 and type 0 are checked. Text up to ! is dropped, so Sheet1!Total
     * becomes Total, and SS type 1 is set when a defined name in table 21 matches ignoring case, 0
     * otherwise.
     */
    public HyperLink resolveHyperlinkTarget(HyperLink link) {
        if (link.getHyperlinkIndex() != 1 || link.getHyperlinkType() != 0) {
            return link;
        }
        String address = link.getHyperlinkAddress();
        final int bangIndex = address.indexOf("!");
        if (bangIndex > 0) {
            address = address.substring(bangIndex + 1);
        }
        if (address != null) {
            int type = 0;
            final int rowCount = this.document.getRowLength(NAME_TABLE_ID);
            for (int r = rowCount - 1; r >= 0; r--) {
                final Name name = (Name) this.document.getCellObjectForFC(NAME_TABLE_ID, r);
                if (name != null && address.equalsIgnoreCase(name.getRangeName())) {
                    type = 1;
                    break;
                }
            }
            link.setSSType(type);
            link.setIsEditable(true);
        }
        return link;
    }

    /**
     * Applies each child of a character property element to charAttrs in document order, so a
     * later child of the same kind wins. Font references resolve through getFontOrDefault, and a
     * font size must lie in 1 to 1638; docType 34 also uses it for complex text.
     */
    protected void applyCharacterProperties(Element element, ESimpleAttributeSet charAttrs, ListLevel level) {
        try {
            Element child;
            final List list = element.elements();
            if (list == null) {
                return;
            }
            final int count = list.size();
            for (int i = 0; i < count; i++) {
                child = (Element) list.get(i);
                if (child != null) {
                    final String name = child.getName();
                    if ("字体_4128".equals(name)) {
                        String fontRef = child.attributeValue("西文字体引用_4129");
                        if (HtmlUtils.isNotEmpty(fontRef)) {
                            this.styleManager.setLatinName(charAttrs, getFontOrDefault(fontRef, 0));
                        }
                        fontRef = child.attributeValue("中文字体引用_412A");
                        if (HtmlUtils.isNotEmpty(fontRef)) {
                            this.styleManager.setAsiaName(charAttrs, getFontOrDefault(fontRef, 1));
                        }
                        fontRef = child.attributeValue("特殊字体引用_412B");
                        if (HtmlUtils.isNotEmpty(fontRef)) {
                            this.styleManager.setReplaceFontName(charAttrs, getFontOrDefault(fontRef, 0));
                        }
                        final String complex = child.attributeValue("是否西文绘制_412C");
                        if (HtmlUtils.isNotEmpty(complex)) {
                            this.styleManager.setFarEastScript(charAttrs, !ValueParser.parseBoolean(complex));
                        }
                        String sizeStr = child.attributeValue("字号_412D");
                        if (HtmlUtils.isNotEmpty(sizeStr)) {
                            final float size = ValueParser.parseFloat(sizeStr, 12f);
                            if (size >= 1 && size <= 1638f) {
                                this.styleManager.setFontSize(charAttrs, size);
                                if (this.docType == WPS_FORMAT) {
                                    this.styleManager.setFontSizeComplexText(charAttrs, size);
                                }
                            }
                        }
                        if (this.docType == WPS_FORMAT && level != null) {
                            sizeStr = child.attributeValue("相对字号_412E");
                            if (HtmlUtils.isNotEmpty(sizeStr)) {
                                // In docType 34 a list level takes the relative size in percent,
                                // dropping any fraction.
                                final int relativeSize = (int) ValueParser.parseFloat(sizeStr, 100f);
                                if (relativeSize > 0) {
                                    level.setSizePercent(relativeSize);
                                }
                            }
                        }
                        final String colorStr = child.attributeValue("颜色_412F");
                        if (HtmlUtils.isNotEmpty(colorStr)) {
                            final Color fontColor = ValueParser.parseColor(colorStr);
                            this.styleManager.setFontColor(charAttrs, fontColor);
                        }
                    } else if ("是否粗体_4130".equals(name)) {
                        final String boldStr = child.getText();
                        if (HtmlUtils.isNotEmpty(boldStr)) {
                            this.styleManager.setBold(charAttrs, ValueParser.parseBoolean(boldStr));
                        }
                    } else if ("是否斜体_4131".equals(name)) {
                        final String italicStr = child.getText();
                        if (HtmlUtils.isNotEmpty(italicStr)) {
                            this.styleManager.setItalic(charAttrs, ValueParser.parseBoolean(italicStr));
                        }
                    } else if ("突出显示颜色_4132".equals(name)) {
                        final String highlightStr = child.getText();
                        if (HtmlUtils.isNotEmpty(highlightStr)) {
                            final Color hc = ValueParser.parseColor(highlightStr);
                            if (hc != null) {
                                this.styleManager.setHighlightColor(charAttrs, hc);
                            }
                        }
                    } else if ("边框线_4226".equals(name)) {
                        final String shadowType = child.attributeValue("阴影类型_C645");
                        if (HtmlUtils.isNotEmpty(shadowType)) {
                            this.borderSettings.reset();
                            this.borderSettings.setShadow(!"none".equals(shadowType));
                            this.styleManager.setBorderSetting(charAttrs, this.borderSettings.getAttrs());
                        }
                        // The character border is always set, even when buildLineStyle returns an
                        // empty array.
                        final short[] charBorder = buildLineStyle(child, null, 0, false);
                        this.styleManager.setCharBorder(charAttrs, charBorder);
                    } else if ("填充_4134".equals(name)) {
                        final short[] charShading = readPatternColors(child);
                        this.styleManager.setCharShading(charAttrs, charShading);
                    } else if ("删除线_4135".equals(name)) {
                        final String strikeStr = child.getText();
                        if (HtmlUtils.isNotEmpty(strikeStr)) {
                            int strikeIdx = ValueParser.indexOf(ExportConstants.STRIKE_TYPES, strikeStr);
                            if (strikeIdx >= 0 && strikeIdx < 3) {
                                this.styleManager.setStrikeType(charAttrs, strikeIdx);
                            }
                        }
                    } else if ("下划线_4136".equals(name)) {
                        final String lineType = child.attributeValue("线型_4137");
                        final String shadow = child.attributeValue("虚实_4138");
                        final int underlineType = ValueParser.parseUnderlineType(lineType, shadow);
                        this.styleManager.setUnderlineType(charAttrs, underlineType);
                        final String colorStr = child.attributeValue("颜色_412F");
                        if (HtmlUtils.isNotEmpty(colorStr)) {
                            final Color uc = ValueParser.parseColor(colorStr);
                            this.styleManager.setUnderlineColor(charAttrs, uc);
                        }
                        // Underline type 2 with the word-only flag becomes type 1.
                        if (underlineType == 2) {
                            final String dashStr = child.attributeValue("是否字下划线_4139");
                            if (ValueParser.parseBoolean(dashStr)) {
                                this.styleManager.setUnderlineType(charAttrs, 1);
                            }
                        }
                    } else if ("着重号_413A".equals(name)) {
                        final String emphasisStr = child.attributeValue("类型_413B");
                        if (HtmlUtils.isNotEmpty(emphasisStr)) {
                            final int emphasisIdx = ValueParser.indexOf(ExportConstants.EMPHASIS_TYPES, emphasisStr);
                            if (emphasisIdx >= 0 && emphasisIdx < 2) {
                                this.styleManager.sethasEmphasisMark(charAttrs, emphasisIdx);
                            }
                        }
                    } else if ("是否隐藏文字_413D".equals(name)) {
                        final String hiddenStr = child.getText();
                        if (HtmlUtils.isNotEmpty(hiddenStr)) {
                            this.styleManager.setHidden(charAttrs, ValueParser.parseBoolean(hiddenStr));
                        }
                    } else if ("是否空心_413E".equals(name)) {
                        final String hollowStr = child.getText();
                        if (HtmlUtils.isNotEmpty(hollowStr)) {
                            this.styleManager.setHollow(charAttrs, ValueParser.parseBoolean(hollowStr));
                        }
                    } else if ("浮雕_413F".equals(name)) {
                        final String embossStr = child.getText();
                        if (HtmlUtils.isNotEmpty(embossStr)) {
                            // The three emboss values map to emboss, engrave, or neither.
                            if (ExportConstants.EMBOSS_TYPES[0].equals(embossStr)) {
                                this.styleManager.setEmboss(charAttrs, true);
                            } else if (ExportConstants.EMBOSS_TYPES[1].equals(embossStr)) {
                                this.styleManager.setEngrave(charAttrs, true);
                            } else if (ExportConstants.EMBOSS_TYPES[2].equals(embossStr)) {
                                this.styleManager.setEmboss(charAttrs, false);
                                this.styleManager.setEngrave(charAttrs, false);
                            }
                        }
                    } else if ("是否阴影_4140".equals(name)) {
                        final String shadowStr = child.getText();
                        if (HtmlUtils.isNotEmpty(shadowStr)) {
                            this.styleManager.setShadow(charAttrs, ValueParser.parseBoolean(shadowStr));
                        }
                    } else if ("醒目字体类型_4141".equals(name)) {
                        final String capsStr = child.getText();
                        if (HtmlUtils.isNotEmpty(capsStr)) {
                            final int capsType = ValueParser.indexOf(ExportConstants.CAPS_TYPES, capsStr);
                            if (capsType >= 0 && capsType < 3) {
                                this.styleManager.setCapsType(charAttrs, capsType);
                            }
                        }
                    } else if ("位置_4142".equals(name)) {
                        final Element offsetElem = child.element("偏移量_4126");
                        if (offsetElem != null) {
                            final String offsetStr = offsetElem.getText();
                            if (HtmlUtils.isNotEmpty(offsetStr)) {
                                float offset = ValueParser.parseFloat(offsetStr, 0f);
                                // -292：字符位置偏移属性
                                AttributeUtil.setAttr(charAttrs, -292,
                                        (int) (ValueParser.limit(offset, 1584.0F) * 100.0F));
                            }
                        }
                    } else if ("上下标类型_4143".equals(name)) {
                        final String scriptStr = child.getText();
                        if (HtmlUtils.isNotEmpty(scriptStr)) {
                            final int scriptType = ValueParser.indexOf(ExportConstants.SCRIPT_TYPES, scriptStr);
                            if (scriptType >= 0 && scriptType < 3) {
                                this.styleManager.setScriptType(charAttrs, scriptType);
                            }
                        }
                    } else if ("缩放_4144".equals(name)) {
                        final String scaleStr = child.getText();
                        if (HtmlUtils.isNotEmpty(scaleStr)) {
                            final float zoom = ValueParser.parseFloat(scaleStr, 100f);
                            if (zoom >= 1 && zoom <= 600f) {
                                // Zoom is a percentage from 1 to 600 stored as a fraction: 150
                                // gives 1.5.
                                this.styleManager.setCharZoom(charAttrs, zoom / 100);
                            }
                        }
                    } else if ("字符间距_4145".equals(name)) {
                        final String spacingStr = child.getText();
                        if (HtmlUtils.isNotEmpty(spacingStr)) {
                            float spacing = ValueParser.parseFloat(spacingStr, 0f);
                            // Spacing is scaled, limited to 1584 and stored in hundredths in
                            // attribute -293.
                            spacing *= this.scaleFactor;
                            // -293：字符间距属性
                            AttributeUtil.setAttr(charAttrs, -293,
                                    (int) (ValueParser.limit(spacing, 1584.0F) * 100.0F));
                        }
                    } else if ("调整字间距_4146".equals(name)) {
                        String adjStr = child.getText();
                        if (HtmlUtils.isNotEmpty(adjStr)) {
                            float adjust = ValueParser.parseFloat(adjStr, 0f);
                            adjust *= this.scaleFactor;
                            if (adjust >= 0 && adjust <= 1638f) {
                                this.styleManager.setAutoSpaceFontSize(charAttrs, adjust);
                            }
                        }
                    } else if ("是否字符对齐网格_4147".equals(name)) {
                        final String snapStr = child.getText();
                        if (HtmlUtils.isNotEmpty(snapStr)) {
                            this.styleManager.setCharSnapToGrid(charAttrs, ValueParser.parseBoolean(snapStr));
                        }
                    } else if ("双行合一_4148".equals(name)) {
                        final String mergeIdStr = child.attributeValue("标识符_4149");
                        if (HtmlUtils.isNotEmpty(mergeIdStr)) {
                            final int mergeId = NumberUtil2.parseInt(mergeIdStr, 0);
                            // Two-line text always sets mode 2; a nonzero id groups the runs, and
                            // an unknown bracket type falls back to 0.
                            this.styleManager.setDoubleline(charAttrs, 2);
                            if (mergeId != 0) {
                                this.styleManager.setDoublelineID(charAttrs, mergeId);
                            }
                            final String prefixStr = child.attributeValue("前置字符_414A");
                            int delimIdx = ValueParser.indexOf(ExportConstants.KUO_HAO_TYPES, prefixStr);
                            if (delimIdx == -1) {
                                delimIdx = 0;
                            }
                            this.styleManager.setKuoHaoType(charAttrs, delimIdx);
                        }
                    } else if ("语言标识_414C".equals(name)) {
                        // Each language tag that BitFlags recognizes sets the matching mark;
                        // unknown tags are skipped.
                        String langStr = child.attributeValue("中文语种标识_414D");
                        if (HtmlUtils.isNotEmpty(langStr)) {
                            final int langId = BitFlags.getLanguageId(langStr);
                            if (langId > -1) {
                                this.styleManager.setLanguageMark(charAttrs, langId);
                            }
                        }
                        langStr = child.attributeValue("西文语种标识_414E");
                        if (HtmlUtils.isNotEmpty(langStr)) {
                            final int langId = BitFlags.getLanguageId(langStr);
                            if (langId > -1) {
                                this.styleManager.setNoFareastLanguageMark(charAttrs, langId);
                            }
                        }
                        langStr = child.attributeValue("阿拉伯语种标识_414F");
                        if (HtmlUtils.isNotEmpty(langStr)) {
                            final int langId = BitFlags.getLanguageId(langStr);
                            if (langId > -1) {
                                this.styleManager.setArabicLanguageMark(charAttrs, langId);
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
     * A known style becomes the run's based style and is recorded in lineMarks, except paragraph
     * styles in docType 32, whose record attributes are copied instead. An unknown name in docType
     * 34 copies the character style found by hash.
     */
    protected void applyStyleReference(Element element, ESimpleAttributeSet charAttrs, boolean isParagraph) {
        String refName = element.attributeValue("式样引用_417B");
        if (HtmlUtils.isNotEmpty(refName)) {
            int styleIdx = this.lookupNameIndex(refName);
            if (styleIdx > -1) {
                if (docType == WORD_FORMAT && isParagraph) {
                    final StyleRecord sr = (StyleRecord) this.defaultStyleStore.get(styleIdx);
                    if (sr != null) {
                        ESimpleAttributeSet styleAttrs = sr.attributes;
                        AttributeUtil.addAttributes(charAttrs, styleAttrs);
                    }
                } else {
                    this.styleManager.setBasedStyle(charAttrs, styleIdx);
                    if (!this.lineMarks.contains(styleIdx)) {
                        this.lineMarks.add(styleIdx);
                    }
                }
            } else if (docType == WPS_FORMAT) {
                if (this.charStylesById != null) {
                    ESimpleAttributeSet refAttrs = charStylesById.get(refName.hashCode());
                    if (refAttrs != null) {
                        AttributeUtil.addAttributes(charAttrs, refAttrs);
                    }
                }
            }
        }
        applyCharacterProperties(element, charAttrs, null);
    }

    /**
     * Indexes comment elements by region identifier so createComments can find each comment by the
     * identifier its region ended with.
     */
    protected void loadComments(Element root) {
        final List list = root.elements();
        if (list == null) {
            return;
        }
        this.commentElements = new HashMap();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            final Element current = (Element) list.get(i);
            if (current != null && "批注_B66A".equals(current.getName())) {
                final String regionId = current.attributeValue("区域引用_41CE");
                if (HtmlUtils.isNotEmpty(regionId)) {
                    this.commentElements.put(regionId, current);
                }
            }
        }
    }

    /**
     * 加载字集属性
     */
    protected void loadFonts(Element root) {
        // Reads font declarations into fieldValues and FontInfo objects, takes the charset from
        // the family, adds signature data from the extension font set and registers all fonts with
        // context. A font without an alternate name uses its own name.
        final List list = root.elements();
        if (list == null) {
            return;
        }
        final HashMap hashFonts = new HashMap();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            final Element current = (Element) list.get(i);
            if (current != null && "字体声明_990D".equals(current.getName())) {
                final String fontId = current.attributeValue("标识符_9902");
                final String fontName = current.attributeValue("名称_9903");
                if (HtmlUtils.isNotEmpty(fontId) && HtmlUtils.isNotEmpty(fontName)) {
                    this.fieldValues.put(fontId, fontName);
                    final FontInfo fontInfo = new FontInfo(null, fontName, (byte) 0, null, null);
                    fontInfo.setName(fontName);
                    final String altName = current.attributeValue("替换字体_9904");
                    if (HtmlUtils.isNotEmpty(altName)) {
                        fontInfo.setAltName(altName);
                    } else {
                        fontInfo.setAltName(fontName);
                    }
                    final Element familyElem = current.element("字体族_9900");
                    String familyName;
                    byte charset = 0;
                    if (familyElem != null && HtmlUtils.isNotEmpty(familyName = familyElem.getText())) {
                        charset = emo.fc.h.docx.FieldImporter.getFontFamily(familyName);
                    }
                    fontInfo.setCharset(charset);
                    hashFonts.put(fontId, fontInfo);
                }
            }
        }
        final Element fontSetElem = this.findExtensionElement("式样集/字体集");
        if (fontSetElem != null) {
            final List fontList = fontSetElem.elements();
            if (fontList == null) {
                return;
            }
            count = fontList.size();
            for (int i = 0; i < count; i++) {
                final Element current = (Element) fontList.get(i);
                if (current != null && "字体信息_F001".equals(current.getName())) {
                    final String effectId = current.attributeValue("标识符引用_F002");
                    if (HtmlUtils.isNotEmpty(effectId)) {
                        final FontInfo fontInfo = (FontInfo) hashFonts.get(effectId);
                        if (fontInfo != null) {
                            // The extension's code set value becomes the first signature byte.
                            byte charset = (byte) NumberUtil2.parseInt(current.attributeValue("编码集_F003"), 0x0);
                            this.parseFontSignature(current, fontInfo, charset);
                        }
                    }
                }
            }
        }
        int mapSize = hashFonts.size();
        if (mapSize > 0) {
            FontInfo[] fonts = (FontInfo[]) hashFonts.values().toArray(new FontInfo[mapSize]);
            FontUtil.registerFonts(this.context, fonts);
        }
    }

    /**
     * 解析超链接
     */
    protected void loadHyperlinks() {
        // Passes every hyperlink element of hyperlinks.xml to parseInteractiveField; an exception
        // is printed and stops the loop.
        try {
            Element root = getHyperlinksPart();
            if (root != null) {
                List list = root.elements();
                if (list == null) {
                    return;
                }
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    final Element current = (Element) list.get(i);
                    if (current != null && "超级链接_AA0C".equals(current.getName())) {
                        parseInteractiveField(current);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected IntList cellStyle;

    protected HashMap<Integer, ESimpleAttributeSet> cellAttributes;

    private ESimpleAttributeSet paraAttrs;

    private IntList cellMarks;

    private IntList fieldMarks;

    private CommentField commentField;

    private Worksheet worksheet;

    protected HashMap<String, Element> elementsByName;

    private HashMap<String, Long> idsByName;

    /**
     * Applies paragraph property children to target. headingLevel above -1 defers numbering
     * references to names, attrSink and cellStyle instead of resolving them; -2 in docType 34
     * skips sentence properties of non-headings; resetOnly lets the default style fill in when no
     * sentence property was found.
     */
    public void applyParaProperties(Element source, ESimpleAttributeSet target, boolean isHeading, int headingLevel, boolean resetOnly) {
        try {
            String value;
            boolean hasLevel = false;
            List children = source.elements();
            if (children == null) {
                return;
            }
            int childCount = children.size();
            for (int i = 0; i < childCount; ++i) {
                int lineRule;
                Element child = (Element)children.get(i);
                if (child == null) continue;
                String childName = child.getName();
                if ("大纲级别_417C".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    // docType 32 accepts outline levels 0 to 9; docType 34 only on headings, where
                    // values outside 0 to 8 become 1.
                    int outlineLevel = ValueParser.parseInt(value, 0);
                    if (this.docType == 32) {
                        if (outlineLevel < 0 || outlineLevel > 9) continue;
                    } else {
                        if (this.docType != 34 || !isHeading) continue;
                        if (outlineLevel < 0 || outlineLevel > 8) {
                            this.styleManager.setParaLevel(target, 1);
                            continue;
                        }
                    }
                    this.styleManager.setParaLevel(target, outlineLevel);
                    continue;
                }
                if ("对齐_417D".equals(childName)) {
                    int alignType;
                    value = child.attributeValue("水平对齐_421D");
                    if (HtmlUtils.isNotEmpty(value) && (alignType = ValueParser.indexOf(ExportConstants.alignNames, value)) >= 0 && alignType < 5) {
                        this.styleManager.setParaAlignType(target, alignType);
                    }
                    if (!HtmlUtils.isNotEmpty(value = child.attributeValue("文字对齐_421E")) || (alignType = ValueParser.indexOf(ExportConstants.chineseAlignNames, value)) < 0 || alignType >= 5) continue;
                    this.styleManager.setChineseAlignType(target, alignType);
                    continue;
                }
                if ("缩进_411D".equals(childName)) {
                    List indentChildren = child.elements();
                    if (indentChildren == null) continue;
                    int childCount2 = indentChildren.size();
                    for (int j = 0; j < childCount2; ++j) {
                        Element indentChild = (Element)indentChildren.get(j);
                        if (indentChild == null) continue;
                        String indentName = indentChild.getName();
                        if ("左_410E".equals(indentName)) {
                            this.readParagraphIndent(indentChild, target, 0);
                            continue;
                        }
                        if ("右_4110".equals(indentName)) {
                            this.readParagraphIndent(indentChild, target, 1);
                            continue;
                        }
                        if (!"首行_4111".equals(indentName)) continue;
                        this.readParagraphIndent(indentChild, target, 2);
                    }
                    continue;
                }
                if ("行距_417E".equals(childName)) {
                    lineRule = ValueParser.parseSpacingType(child.attributeValue("类型_417F"));
                    value = child.attributeValue("值_4108");
                    if (HtmlUtils.isNotEmpty(value)) {
                        // Line spacing types 3 and 4 are lengths and get scaled. Type 5 is a
                        // multiple: 1.0, 1.5 and 2.0 become types 0, 1 and 2, and a value such as
                        // 1.25 stays type 5 with that value.
                        float lineValue = ValueParser.parseFloat(value, 0.0f);
                        if (lineRule == 3 || lineRule == 4) {
                            lineValue = (float)((double)lineValue * this.scaleFactor);
                            this.styleManager.setParaLineSpaceValue(target, lineValue);
                        } else if (lineRule == 5) {
                            int percent = (int)(100.0f * lineValue);
                            if (percent == 100) {
                                lineRule = 0;
                            } else if (percent == 150) {
                                lineRule = 1;
                            } else if (percent == 200) {
                                lineRule = 2;
                            } else {
                                this.styleManager.setParaLineSpaceValue(target, lineValue);
                            }
                        }
                    }
                    this.styleManager.setParaLineSpaceType(target, lineRule);
                    continue;
                }
                if ("段间距_4180".equals(childName)) {
                    List spacingChildren = child.elements();
                    if (spacingChildren == null) continue;
                    int childCount3 = spacingChildren.size();
                    for (int k = 0; k < childCount3; ++k) {
                        Element spacingChild = (Element)spacingChildren.get(k);
                        if (spacingChild == null) continue;
                        String spacingName = spacingChild.getName();
                        if ("段前距_4181".equals(spacingName)) {
                            this.readParagraphSpacing(spacingChild, target, 0);
                            continue;
                        }
                        if (!"段后距_4185".equals(spacingName)) continue;
                        this.readParagraphSpacing(spacingChild, target, 1);
                    }
                    continue;
                }
                if ("自动编号信息_4186".equals(childName)) {
                    int listLevel;
                    String refName = child.attributeValue("编号引用_4187");
                    String levelStr = child.attributeValue("编号级别_4188");
                    // Numbering levels are 1-based in the file; 0 means no numbering in docType 32
                    // and a hidden bullet in docType 34, where the level then stays 0.
                    if (!HtmlUtils.isNotEmpty(refName) || !HtmlUtils.isNotEmpty(levelStr) || (listLevel = ValueParser.parseInt(levelStr, 1)) < 0 || listLevel > 9) continue;
                    if (this.docType == 32) {
                        if (listLevel == 0) {
                            this.styleManager.setBNIndex(target, -1);
                            continue;
                        }
                        --listLevel;
                        this.bulletNumbered = true;
                        if (headingLevel > -1) {
                            if (this.names == null) {
                                this.names = new Vector();
                                this.attrSink = new IntList();
                                this.cellStyle = new IntList();
                            }
                            this.names.add(refName);
                            this.attrSink.add(listLevel);
                            this.cellStyle.add(headingLevel);
                            continue;
                        }
                        if (this.nameIndex == null) continue;
                        Integer idx = this.nameIndex.get(refName);
                        if (idx == null) continue;
                        int columnIndex = idx;
                        // A restart clones the list through duplicateColumnCells so the new start
                        // value does not reach other paragraphs of the list.
                        boolean restart = ValueParser.parseBoolean(child.attributeValue("是否重新编号_4189"));
                        if (restart) {
                            int startIndex = ValueParser.parseInt(child.attributeValue("起始编号_4152"), 1);
                            columnIndex = this.duplicateColumnCells(columnIndex, listLevel, startIndex);
                        }
                        this.styleManager.setBNIndex(target, columnIndex);
                        this.styleManager.setBNLevel(target, (byte)listLevel);
                        continue;
                    }
                    if (this.docType != 34) continue;
                    if (listLevel == 0) {
                        this.styleManager.setHideBulletNumber(target, true);
                    } else {
                        this.styleManager.setHideBulletNumber(target, false);
                        --listLevel;
                    }
                    if (this.nameIndex == null) continue;
                    Integer idx = this.nameIndex.get(refName);
                    if (idx == null) continue;
                    int columnIndex = idx;
                    boolean restart = ValueParser.parseBoolean(child.attributeValue("是否重新编号_4189"));
                    if (restart) {
                        int startIndex = ValueParser.parseInt(child.attributeValue("起始编号_4152"), 1);
                        columnIndex = this.duplicateColumnCells(columnIndex, listLevel, startIndex);
                    }
                    this.styleManager.setBNIndex(target, columnIndex);
                    this.styleManager.setBNLevel(target, (byte)listLevel);
                    // bulletNumbered is set here only when the level's type is not 23, the value
                    // resolvePendingNames gives picture bullets.
                    ListLevel numberLevel = (ListLevel)this.sheet.getCellObjectForFC(53 + listLevel, columnIndex);
                    if (numberLevel == null || numberLevel.getType() == 23) continue;
                    this.bulletNumbered = true;
                    continue;
                }
                if ("孤行控制_418A".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setIsolatedParaControl(target, !"0".equals(value));
                    continue;
                }
                if ("是否段中不分页_418C".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setNoNewPageInPara(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否与下段同页_418D".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setInSamePageWithNextPara(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否段前分页_418E".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setNewPageBeforePara(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("边框_4133".equals(childName)) {
                    this.readParagraphBorders(child, target);
                    continue;
                }
                if ("填充_4134".equals(childName)) {
                    short[] colors = this.readPatternColors(child);
                    this.styleManager.setParaShading(target, colors);
                    continue;
                }
                if ("制表位设置_418F".equals(childName)) {
                    this.readTabStops(child, target);
                    continue;
                }
                if ("是否对齐网格_4190".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setParaSnapToGrid(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否取消断字_4192".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setNoDispartWord(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否取消行号_4193".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setNoLinenumber(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否允许单词断字_4194".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAllowEnglishNewLineInWord(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否行首尾标点控制_4195".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAllowPunctuationOverflow(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                if ("是否行首标点压缩_4196".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAllowLineStartPuncuationCompress(target, ValueParser.parseBoolean(value));
                    continue;
                }
                if ("是否采用中文习惯首尾字符_4197".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setControlStartEndChar(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                if ("是否自动调整中英文字符间距_4198".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAutoFitChineseEnglishSpace(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                if ("是否自动调整中文与数字间距_4199".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAutoFitChineseNumberSpace(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                if ("是否有网格自动调整右缩进_419A".equals(childName)) {
                    value = child.getText();
                    if (!HtmlUtils.isNotEmpty(value)) continue;
                    this.styleManager.setAutoFitRightIndentToGrid(target, ValueParser.parseBooleanOrDefault(value, true));
                    continue;
                }
                // Sentence properties go into target for headings and into currentAttrs otherwise.
                if (!"句属性_4158".equals(childName) || this.docType == 34 && !isHeading && headingLevel == -2) continue;
                this.applyStyleReference(child, isHeading ? target : this.currentAttrs, isHeading);
                hasLevel = true;
            }
            // The condition holds only for resetOnly with no sentence property while autoFit is
            // true.
            if (!(!resetOnly || hasLevel || !this.autoFit)) {
                AttributeUtil.addAttributes(target, ((StyleRecord)this.defaultStyleStore.get(this.defaultStyleIndex)).attributes);
            }
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Applies a paragraph's style reference to borderBuilder.baseAttributes, then the paragraph's
     * own properties. In docType 34 index 0 is replaced by 1, and an unknown name copies paragraph
     * attributes from cellAttributes and character attributes into currentAttrs, both by hash.
     */
    public void applyStyleRef(Element source) {
        int index;
        String styleRef = source.attributeValue("式样引用_419C");
        if (HtmlUtils.isNotEmpty(styleRef)) {
            index = this.lookupNameIndex(styleRef);
            if (this.docType == 34) {
                if (index == 0) {
                    index = 1;
                } else if (index < 0 && this.cellAttributes != null) {
                    ESimpleAttributeSet styleAttrs = this.cellAttributes.get(styleRef.hashCode());
                    if (styleAttrs != null) {
                        this.borderBuilder.baseAttributes = (ESimpleAttributeSet)styleAttrs.clone();
                        if (this.charStylesById != null) {
                            ESimpleAttributeSet charAttrs = this.charStylesById.get(styleRef.hashCode());
                            if (charAttrs != null) {
                                AttributeUtil.addAttributes(this.currentAttrs, charAttrs);
                            }
                        }
                    }
                }
            }
            if (index > -1) {
                this.styleManager.setBasedStyle(this.borderBuilder.baseAttributes, index);
                if (!this.lineMarks.contains(index)) {
                    this.lineMarks.add(index);
                }
            }
        }
        this.applyParaProperties(source, this.borderBuilder.baseAttributes, false, -1, false);
    }

    /**
     * Puts fixed Latin and Asian font names into target.
     */
    protected void setDefaultFonts(ESimpleAttributeSet target) {
        this.styleManager.setLatinName(target, "Times New Roman");
        this.styleManager.setAsiaName(target, "\u5b8b\u4f53");
    }

    /**
     * Reads top-level paragraphs, each between pushAttributes and popAttributes, and tables,
     * returning whether a table was found. For docType 32, when the last row written holds a table
     * element, finishBody writes a paragraph after it.
     */
    public boolean parseBodyElements(Element bodyElement) {
        List rootElements = bodyElement.elements();
        if (rootElements == null) {
            return false;
        }
        boolean hasFlag = false;
        int rootLength = rootElements.size();
        int index = 0;
        for (int i = 0; i < rootLength; ++i) {
            Element child = (Element)rootElements.get(i);
            if (child == null) continue;
            String childName = child.getName();
            if ("段落_416B".equals(childName)) {
                this.pushAttributes();
                this.readElement(child, true, index++);
                this.popAttributes();
                continue;
            }
            if (!"文字表_416C".equals(childName)) continue;
            this.readTable(child);
            hasFlag = true;
        }
        if (this.docType == 32) {
            if (this.autoFit2) {
                if (this.defaultHeight >= this.defaultRowHeight) return hasFlag;
                Object[] obs = this.sheet.getSingleRowObjectForFC(this.defaultRowHeight - 1);
                if (obs == null || !TableUtils.isTableElement((Element2)obs[0], this.document2)) return hasFlag;
                finishBody();
                return hasFlag;
            }
            if (this.defaultWidth >= this.cellEnd) return hasFlag;
            int rowCount = this.cellEnd - 1;
            Object[] obs = this.sheet.getSingleRowObjectForFC(rowCount);
            if (obs == null) return hasFlag;
            if (!TableUtils.isTableElement((Element2)obs[0], this.document2)) return hasFlag;
            finishBody();
        }
        return hasFlag;
    }

    /**
     * Resolves each stored picture-bullet reference through drawingModel; a resolved level becomes
     * a picture bullet with the path as its text, and a level still without characters gets a
     * single l.
     */
    protected void resolvePendingNames() {
        if (this.fieldNameMap != null) {
            int mapSize = this.fieldNameMap.size();
            ListLevel[] levels = this.fieldNameMap.keySet().toArray(new ListLevel[mapSize]);
            int i = 0;
            while (i < mapSize) {
                String name = this.fieldNameMap.get(levels[i]);
                if (HtmlUtils.isNotEmpty(name)) {
                    name = this.drawingModel.resolvePath(name);
                    if (HtmlUtils.isNotEmpty(name)) {
                        levels[i].setType((byte)23);
                        levels[i].setEnabled(true);
                        levels[i].setNumberText(name);
                        levels[i].setEditable(true);
                    }
                    char[] chars = levels[i].getChars();
                    if (chars == null || chars.length == 0) {
                        levels[i].setNumberText(new char[]{'l'});
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Copies the shape factory's attribute libraries onto shape, but only when a fill library has
     * been set.
     */
    public void applyAttLibs(ShapeObject shape) {
        int fillAttLib = this.shape.getFillAttLib();
        if (fillAttLib > 0) {
            shape.setFillAttLib(fillAttLib);
            shape.setLineAttLib(this.shape.getLineAttLib());
            shape.setLineOtherLib(this.shape.getLineOtherLib());
            shape.setShadowAttLib(this.shape.getShadowAttLib());
            shape.setThreeDAttLib(this.shape.getThreeDAttLib());
            shape.setTextAttLib(this.shape.getTextAttLib());
            shape.setShareAttLib(this.shape.getShareAttLib());
        }
    }

    /**
     * Applies a font color scheme to the element's text, skipped for -1, then recalculates
     * numbering once for the whole range if any paragraph in it uses a list level whose index is
     * not -1.
     */
    protected void applyFontColorScheme(int scheme, ComposeElement target) {
        if (scheme != -1) {
            ESimpleAttributeSet wrapper = new ESimpleAttributeSet();
            this.styleManager.setFontColorScheme(wrapper, scheme);
            this.document2.setFlag(0, true);
            long start = target.getStartOffset(this.document2);
            long end = target.getEndOffset(this.document2);
            this.document2.setSectionAttributes(start, end - start, wrapper);
            this.document2.setFlag(0, false);
        }
        int startRow = target.getStartParaRow(null);
        int endRow = target.getEndParaRow(null);
        DoorsSheet mainSheet = target.getSheet();
        for (int i = startRow; i < endRow; ++i) {
            ParagraphElement table = (ParagraphElement)mainSheet.getCellObjectForFC(i, 0);
            int tableId = this.styleManager.getBNIndex(table);
            if (tableId == Integer.MIN_VALUE) continue;
            ListLevel oneTable = (ListLevel)mainSheet.getAuxSheet().getCellObjectForFC(53, tableId);
            if (oneTable == null || oneTable.getIndex() == -1) continue;
            PListHandler.recalPGBNSequence(this.document2, target.getStartOffset(this.document2), target.getEndOffset(this.document2));
            return;
        }
    }

    /**
     * Turns the buffer into one row: entry 0 is a block element over startOffset to the end with
     * the paragraph attributes, and entries 1 onward are the run elements. Example: runs Hi and a
     * newline from 100 end at 103. Similar runs are merged first and numbering use is recorded.
     */
    protected long writeRowObjects(DoorsSheet sheet, int row, long startOffset) {
        this.markBorderUsage();
        this.mergeSimilarSegments();
        long endOffset = startOffset;
        Object[] rowObjects = new Object[this.borderBuilder.index + 1];
        for (int i = 0; i < this.borderBuilder.index; ++i) {
            String text = this.borderBuilder.names.elementAt(i);
            endOffset += (long)text.length();
            Element2 textElement = TextUtils2.newText(this.document2, this.borderBuilder.attributeHistory.elementAt(i), text.toCharArray());
            rowObjects[i + 1] = textElement;
        }
        rowObjects[0] = TextUtils2.createBlockElement(this.document2, this.borderBuilder.baseAttributes, startOffset, endOffset);
        sheet.setSingleRowObjectForFC(row, rowObjects);
        return endOffset;
    }

    public static final String OLE_LINK_BASE = "OLE_LINK";

    private Hashtable<String, Bookmark> bookmarkMap = new Hashtable();

    private Hashtable<String, Integer> linkSheetIndexes;

    private IntList blockStarts;

    private boolean dirty;

    private Vector<Long> ids2;

    /**
     * 读表格
     */
    public void readTable(Element table) {
        // Reads a table into a new table sheet. A buffered paragraph is flushed first so the table
        // starts at a paragraph boundary, and the parent's sheet, ranges, column widths and marks
        // are pushed here and restored at the end.
        try {
            if(borderBuilder.index >0)//borderBuilder 不为空的时候
                finishBody();
            long start = this.position;
            this.lastIndex++; // 层数

            // 检查为第一个表格，建立表格属性库
            if (extAttrTable == null) {
                extAttrTable = context.getDocumentInfo();
                if (extAttrTable == null) {
                    extAttrTable = (SpreadsheetBook)ClassFactory.newInstance("emo.ss1.WorkBook", context);
                    context.setDocumentInfo(extAttrTable);
                }
            }
            if (attrPool == null) {
                attrPool = extAttrTable.getLibSet();
            }
            if (columnSpanMarks == null) {
                columnSpanMarks = new IntList();
            }
            if (borderAttr == null) {
                borderAttr = new IntList();
            }
            if (cellList == null) {
                cellList = new Vector<Worksheet>();
            }
            if (attrSink2 == null) {
                attrSink2 = new IntList();
            }
            if (rangeGroups == null) {
                rangeGroups = new Vector<Vector<BasicRange>>();
            }
            if (flags == null) {
                flags = new Vector<Boolean>();
            }
            if (this.markStacks == null) {
                this.markStacks = new Vector<IntList>();
            }
            if (colIndexStack == null) {
                colIndexStack = new IntList();
            }
            // The parent's state is saved before the new sheet replaces it; cellIndex restarts at
            // 251 for the new table.
            cellList.add(styleSheet);
            attrSink2.add(cellIndex);
            rangeGroups.addElement(ranges);
            ranges = new Vector<BasicRange>();
            styleSheet = extAttrTable.addFTSheet();
            cellAttrTable = styleSheet.getAuxSheet();
            cellIndex = 251;
            styleSheet.setSaveFlag(false);
            cellAttrTable.setSaveFlag(false);
            columnSpanMarks.add(0);
            borderAttr.add(1);
            flags.addElement(Boolean.FALSE);
            markStacks.addElement(this.blockMarks);
            this.blockMarks = new IntList();
            colIndexStack.add(0);

            ESimpleAttributeSet shapeAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

            Table rpTable = TableFactory.createTable();
            List<Element> attrs;
            attrs = table.elements();
            int row = 0;

            if (attrs != null) {
                for (int size = attrs.size(), index = 0; index < size; index++) {

                    Element attr = attrs.get(index);

                    if (attr == null) {
                        continue;
                    }
                    String id = attr.getName( );
                    if ("\u6587\u5b57\u8868\u5c5e\u6027_41CC".equals(id)) {
                        applyStyleRef(attr, rpTable, shapeAttrs);
                    } else if ("\u884c_41CD".equals(id)) {
                        row =  parseRow(attr, row);

                    } else if ("\u4fee\u8ba2\u5f00\u59cb_421F".equals(id)) {
                        readRevision(attr,false);
                    } else if ("\u4fee\u8ba2\u7ed3\u675f_4223".equals(id)) {
                        removeRevision(attr);
                    }
                }
            }

            // An outermost table with no absolute cell width and no table width takes scale as its
            // width, in thousandths.
            if (this.lastIndex == 1 && !this.flags.lastElement().booleanValue()) {
                Integer width = (Integer)cellAttrTable.getCellObjectForFC(203, 5);
                if (width == null || width.intValue() <= 0) {
                    if (scale > 0) {
                        cellAttrTable.setCellObjectForFC(203, 5, Integer.valueOf((int)(scale * 1000)));
                    }
                }
            }
            // Writing a null cell at the last row and the widest column mark sets the sheet's
            // extent.
            styleSheet.setCell(row, borderAttr.peek(), null, 1024);//设置sheet行列数
            int refId = styleSheet.getID();

            //需要绕排时创建positionId
            if(styleManager.isNeedRaoPai(shapeAttrs)){
                rpTable.setPositionID(this.document2.createPosition(start, true));
            }
            rpTable.setStartOffset(start);
            rpTable.setSheetID(refId);
            rpTable.setStartRow(0);
            rpTable.setEndRow(row-1);
            rpTable.setStartCol(0);
            rpTable.setEndCol(borderAttr.peek());
            int tableId = sheet.setCellObject(89, rpTable);

            // The table appears in text as a newline element whose other attributes carry the
            // table's index under 16048, paired with a block element over the table's range.
            Element2 element = TextUtils2.newText(document2, null, CharCodes.newlineChar);

            short[] shortAttrs2 = AttributeUtil.setAttr(element.getOtherAttr(), 16048, tableId);
            element.setOtherAttr(shortAttrs2);
            //merge ranges
            styleSheet.setMergeVector(ranges);
            ranges = rangeGroups.remove(rangeGroups.size() - 1);
            this.blockMarks = markStacks.remove(markStacks.size() - 1); //恢复上层
            if (!colIndexStack.isEmpty()) {
                colIndexStack.removeLast();
            }
            this.lastIndex--; // 还原层数
            if (!columnSpanMarks.isEmpty()) {
                columnSpanMarks.removeLast();
            }
            if (!this.borderAttr.isEmpty()) {
                this.borderAttr.removeLast();
            }
            if (!this.flags.isEmpty()) {
                flags.removeElementAt(flags.size() - 1);
            }
            styleSheet.setSaveFlag(true);
            cellAttrTable.setSaveFlag(true);

            Element2[] CellElements = new Element2[2];
                    CellElements[0] = TextUtils2.createElementWithAttrs(document2, shapeAttrs, start, this.position, shortAttrs2);
            CellElements[1] = element;
            rpTable.setElement(CellElements[0]);

            // An outermost table goes into attachCells or the story sheet by autoFit2; a nested
            // one becomes the next content row of the parent table, whose sheet and cellIndex are
            // restored here.
            if (this.lastIndex == 0) {

                if (this.autoFit2) {
                    this.attachCells.setSingleRowObjectForFC(this.defaultRowHeight, CellElements);
                    this.defaultRowHeight++;
                } else {
                    sheet.setSingleRowObjectForFC(cellEnd, CellElements);
                    cellEnd++;
                }
                cellList.clear();
                attrSink2.clear();
            } else if (this.lastIndex > 0) {
                styleSheet = cellList.remove(cellList.size() - 1);
                cellAttrTable = styleSheet.getAuxSheet();
                cellIndex = attrSink2.remove(attrSink2.size() - 1);
                cellAttrTable.setSingleRowObjectForFC(cellIndex, CellElements);
                cellIndex++;
            }
            TableUtils.registerTable(this.document2, rpTable);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Sets scaleFactor to points per unit for mm, cm and inch, about 2.83, 28.3 and 72; pt and
     * unknown units leave it unchanged.
     */
    protected void applyUnitScale() {
        if(! "pt".equals(lengthUnit)){
            if("mm".equals(lengthUnit)){
                scaleFactor = 2.834627813368105;
            }else if("cm".equals(lengthUnit)){
                scaleFactor = 28.34627813368105;
            }else if("inch".equals(lengthUnit)){
                scaleFactor = 71.99424046076314;
            } else {
                return;
            }
        }
    }

    /**
     * Builds bookmarks from recorded region positions and, once user data has been loaded, from
     * user-data bookmarks, then inserts all of them in one call. A start after its end is moved to
     * the end.
     */
    protected void restoreBookmarks() {
        try {
            Vector<Bookmark> bookmarks = new Vector<Bookmark>();
            int size = bookmarkNames.size(), i;
            if (size > 0) {
                for (i = 0; i < size; i++) {
                    String name = (String)bookmarkNames.elementAt(i);
                    if (firstPositions.get(name) == null || lastPositions.get(name) == null) {
                        continue;
                    }
                    String type = (String)bookmarkTypes.elementAt(i);
                    // An OLE_LINK bookmark is kept only when a hyperlink named it, and each
                    // matching entry is removed from oleBookmarks.
                    if(type.toUpperCase().startsWith(OLE_LINK_BASE)) {
                        boolean isOle = false;
                        for(int j = 0; j < oleBookmarks.size(); j++) {
                            if(type.equals((String)oleBookmarks.elementAt(j))) {
                                oleBookmarks.removeElementAt(j);
                                isOle = true;
                                j--;
                            }
                        }
                        if (! isOle) {
                            continue;
                        }
                    }
                    long start = ((Long)firstPositions.get(name)).longValue();
                    long end = ((Long)lastPositions.get(name)).longValue();
                    if(start > -1 && end > -1) {
                        if(start > end){
                            start = end;
                        }
                        Bookmark bookmark = new Bookmark();
                        bookmark.setName(type);
                        bookmark.setType(BookmarkSupport.getBookmarkType(type));
                        bookmark.setStart(this.document2.createPosition(start, false));
                        bookmark.setEnd(this.document2.createPosition(end, false));
                        bookmarks.add(bookmark);
                    }
                }
            }
            if (dirty) {
                Enumeration keys = bookmarkMap.keys();
                while (keys.hasMoreElements()) {
                    String name = (String)keys.nextElement();
                    if (bookmarkBegins.get(name) == null || bookmarkIds.get(name) == null) {
                        continue;
                    }
                    long start = ((Long)bookmarkBegins.get(name)).longValue();
                    long end = ((Long)bookmarkIds.get(name)).longValue();
                    if(start > -1 && end > -1) {
                        if(start > end){
                            start = end;
                        }
                        Bookmark bookmark = (Bookmark)bookmarkMap.get(name);
                        // A read-only user bookmark passes true for its start and false for its
                        // end to createPosition, the reverse for others.
                        bookmark.setStart(this.document2.createPosition(start, bookmark.getReadonly()));
                        bookmark.setEnd(this.document2.createPosition(end, !bookmark.getReadonly()));
                        bookmarks.add(bookmark);
                    }
                }
            }
            if (bookmarks.size() > 0) {
                BookmarkSupport.insertBookmarks(bookmarks, this.document2, sheet);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Creates a link pair for each recorded OLE link whose name matches a bookmark name ignoring
     * case, passing that bookmark's recorded range and the field's span. The four parallel lists
     * must have equal sizes.
     */
    public void restoreLinks() {
        try {
            if (linkNames == null || linkStarts == null || ids == null || auxState == null) {
                return ;
            }
            String targetName = null;
            String name = null;
            int nameCount = linkNames.size();
            int startCount = linkStarts.size();
            int idCount = ids.size();
            int auxCount = auxState.size();
            // linkNames, linkStarts, ids and auxState are parallel lists. If any sizes differ, no
            // link is restored.
            if (nameCount != startCount || startCount != idCount || idCount != auxCount) {
                return ;
            }
            int sheetIndex = -1;
            int i, j;
            long start = -1, end = -1;
            boolean OK = false;
            int bookmarkSize = bookmarkNames != null ? bookmarkNames.size() : -1;
            PasteLinkHandler handler = (PasteLinkHandler)this.document2.getHandler(1);
            for (i = 0; i < nameCount; i++) {
                name = (String)linkNames.elementAt(i);
                for (j = 0; j < bookmarkSize; j++) {
                    targetName = (String)bookmarkTypes.elementAt(j);
                    if (name.equalsIgnoreCase(targetName)) {
                        targetName = (String)bookmarkNames.elementAt(j);
                        if (firstPositions.get(targetName) != null) {
                            start = ((Long)firstPositions.get(targetName)).longValue();
                        } else {
                            start = -1;
                        }
                        if (lastPositions.get(targetName) != null) {
                            end = ((Long)lastPositions.get(targetName)).longValue();
                            if (end < start) {
                                end = start;
                            }
                        } else {
                            end = start;
                        }
                        // A match counts only with a known start; a missing or earlier end is
                        // moved to the start.
                        if (end >= start && start > -1) {
                            OK = true;
                        }
                        break;
                    }
                }

                if (! OK) {
                    continue;
                }
                OK = false;
                long begin = ((Long)linkStarts.elementAt(i)).longValue();
                long over = ((Long)ids.elementAt(i)).longValue();
                int linkType = auxState.get(i);
                int conType = fontIdSet.get(i);
                // The field must also span at least one position before a pair is created.
                if (over > begin && begin > -1 && end >= start && start > -1) {
                    sheetIndex = -1;
                    if (linkSheetIndexes != null && linkSheetIndexes.get(name) != null) {
                    	sheetIndex =  ((Integer)linkSheetIndexes.get(name)).intValue();
                    }
                    handler.createLinkPair(sheetIndex, start, end, conType, linkType, begin, over);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

	private ESimpleAttributeSet currentAttrs2;

	private Vector<Long> endnotePositions = new Vector<Long>();

	public FcShapeLayout layoutModel = new FcShapeLayout();

	protected boolean[] flagBits2 = new boolean[7];

	/**
	 * 清除相关数据
	 */
	public void reset() {
		// 切换文档时清空变量
		attachCells = null;
		// Releases the state of one document; collections become null, so this reader cannot read
		// another document without new initialization.
		sheet = null;
		document = null;
		document2 = null;
		styleManager = null;
		docAttrs = null;
		docTitle = null;
		basePath = null;
		lengthUnit = null;
		if (currentPropsElement != null) {
			currentPropsElement.dispose();
			currentPropsElement = null;
		}
		if (hyperlinks != null) {
			hyperlinks.clear();
			hyperlinks = null;
		}
		if (bookmarkLinks != null) {
			bookmarkLinks.clear();
			bookmarkLinks = null;
		}
		if (linkTargets != null) {
			linkTargets.clear();
			linkTargets = null;
		}
		if (linkTargets2 != null) {
			linkTargets2.clear();
			linkTargets2 = null;
		}
		if (hyperLinks != null) {
			hyperLinks.clear();
			hyperLinks = null;
		}
		if (linkNames2 != null) {
			linkNames2.clear();
			linkNames2 = null;
		}
		if (firstPositions != null) {
			firstPositions.clear();
			firstPositions = null;
		}
		if (lastPositions != null) {
			lastPositions.clear();
			lastPositions = null;
		}
		if (bookmarkNames != null) {
			bookmarkNames.clear();
			bookmarkNames = null;
		}
		if (bookmarkTypes != null) {
			bookmarkTypes.clear();
			bookmarkTypes = null;
		}
		if (attrValues != null) {
			attrValues.clear();
			attrValues = null;
		}
		if (oleBookmarks != null) {
			oleBookmarks.clear();
			oleBookmarks = null;
		}
		currentLinkName = null;
		currentAttrs = null;
		if (attrStack != null) {
			attrStack.clear();
			attrStack = null;
		}
		if (borderBuilder != null) {
			borderBuilder.release();
			borderBuilder = null;
		}
		if (endnotePositions != null) {
			endnotePositions.clear();
			endnotePositions = null;
		}
		if (chartOffsets != null) {
			chartOffsets.clear();
			chartOffsets = null;
		}
		if (elementList != null) {
			elementList.clear();
			elementList = null;
		}
		if(chartElements != null){
			chartElements.clear();
			chartElements = null;
		}

		if (fieldValues != null) {
			fieldValues.clear();
			fieldValues = null;
		}
		if (defaultStyleStore != null) {
			defaultStyleStore.clear();
			defaultStyleStore = null;
		}	
		if (lineMarks != null) {
			lineMarks.release();
			lineMarks = null;
		}
		if (borderMap != null) {
			borderMap.clear();
			borderMap = null;
		}	
		if (aliases != null) {
			aliases.clear();
			aliases = null;
		}
		if (elementMap != null) {
			elementMap.clear();
			elementMap = null;
		}
		if (revisionAuthors != null) {
			revisionAuthors.clear();
			revisionAuthors = null;
		}
		if (revisionRanges != null) {
			revisionRanges.clear();
			revisionRanges = null;
		}
		defaultAttrs = null;
		paraAttrs = null;
		if (commentElements != null) {
			commentElements.clear();
			commentElements = null;
		}
		if (bookmarkPositions != null) {
			bookmarkPositions.clear();
			bookmarkPositions = null;
		}
		if (bookmarkEnds != null) {
			bookmarkEnds.clear();
			bookmarkEnds = null;
		}
		if (commentIndexes != null) {
			commentIndexes.clear();
			commentIndexes = null;
		}
		if (commentKeys != null) {
			commentKeys.clear();
			commentKeys = null;
		}
		commentText = null;
		currentField = null;
		currentField2 = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (fieldObjects != null) {
			fieldObjects.clear();
			fieldObjects = null;
		}
		if (fieldRefs != null) {
			fieldRefs.clear();
			fieldRefs = null;
		}
		if (fieldItems != null) {
			fieldItems.clear();
			fieldItems = null;
		}
		currentAttrs2 = null;
		if (linkNames != null) {
			linkNames.clear();
			linkNames = null;
		}		
		if (linkStarts != null) {
			linkStarts.clear();
			linkStarts = null;
		}	
		if(ids != null){
			ids.clear();
			ids = null;
		}
		if (auxState != null) {
			auxState.release();
			auxState = null;
		}	
		if (keyIndexMap != null) {
			keyIndexMap.clear();
			keyIndexMap = null;
		}	
		if (fontIdSet != null) {
			fontIdSet.release();
			fontIdSet = null;
		}	
		if (cellAttributes != null) {
			cellAttributes.clear();
			cellAttributes = null;
		}	
		if (charStylesById != null) {
			charStylesById.clear();
			charStylesById = null;
		}	
		if (borderSpec != null) {
			borderSpec.dispose();
			borderSpec = null;
		}
		if (borderSettings != null) {
			borderSettings.dispose();
			borderSettings = null;
		}
		if (bodyElement != null) {
			bodyElement.dispose();
			bodyElement = null;
		}
		if (autoNumbering != null) {
			autoNumbering.release();
			autoNumbering = null;
		}
		if (nameIndex != null) {
			nameIndex.clear();
			nameIndex = null;
		}
		if (columnNames != null) {
			columnNames.clear();
			columnNames = null;
		}
		if (fieldNameMap != null) {
			fieldNameMap.clear();
			fieldNameMap = null;
		}
		if (names != null) {
			names.clear();
			names = null;
		}

		if (attrSink != null) {
			attrSink.release();
			attrSink = null;
		}
		if (cellStyle != null) {
			cellStyle.release();
			cellStyle = null;
		}	
		if (cellBorder != null) {
			cellBorder.release();
			cellBorder = null;
		}
		if (columnIndexMap != null) {
			columnIndexMap.clear();
			columnIndexMap = null;
		}
		if (shape != null) {
			shape.release();
			shape = null;
		}

		styleSheet = null;
		cellAttrTable = null;
		extAttrTable = null;
		attrPool = null;
		cellAttr = null; 
		if (columnSpanMarks != null) {
			columnSpanMarks.release();
			columnSpanMarks = null;
		}
		if (borderAttr != null) {
			borderAttr.release();
			borderAttr = null;
		}
		if (cellList != null) {
			cellList.clear();
			cellList = null;
		}
		if (attrSink2 != null) {
			attrSink2.release();
			attrSink2 = null;
		}
		if (rangeGroups != null) {
			rangeGroups.clear();
			rangeGroups = null;
		}
		if (ranges != null) {
			ranges.clear();
			ranges = null;
		}
		if (flags != null) {
			flags.clear();
			flags = null;
		}
		if (markStacks != null) {
			markStacks.clear();
			markStacks = null;
		}
		if (blockMarks != null) {
			blockMarks.release();
			blockMarks = null;
		}	
		if (colIndexStack != null) {
			colIndexStack.release();
			colIndexStack = null;
		}
		if (styleElements != null) {
			styleElements.clear();
			styleElements = null;
		}

		if (bookmarkMap != null) {
			bookmarkMap.clear();
			bookmarkMap = null;
		}
		if (bookmarkBegins != null) {
			bookmarkBegins.clear();
			bookmarkBegins = null;
		}
		if (bookmarkIds != null) {
			bookmarkIds.clear();
			bookmarkIds = null;
		}
		if (layoutModel != null) {
			layoutModel.dispose();
			layoutModel = null;
		}
		if(drawingModel != null){
			drawingModel.dispose();
			drawingModel = null;
		}
		flagBits2 = null;
	}

	/**
	 * Creates a type 8 bookmark for every user-data relation that references user data, keyed by
	 * that reference, with hide, read-only and print flags from its restriction. The name comes
	 * from the name attribute or the node path and always gets a leading @. Setting dirty makes
	 * restoreBookmarks place them.
	 */
	protected void loadBookmarks() {
		try {	
			Element userData = readUserData();
			if (userData != null) {
				List elements = userData.elements();
				if (elements == null) {
					return;
				}
				int size = elements.size();
				Element id;
				for (int i = 0; i < size; i++) {
					id = (Element) elements.get(i);
					if( id == null || !"用户数据_6301".equals(id.getName())) {
						continue;
					}
					List l = id.elements();
					if (l == null) {
						continue;
					}
					int size2 = l.size();
					for (int j = 0; j < size2; j++) {
						Element relation = (Element) l.get(j);
						if (relation == null || !"关系_6302".equals(relation.getName())) {
							continue;
						}
						Element uof = relation.element("UOF_6309");
						if (uof == null) {
							continue;
						}
						String refId = uof.attributeValue("用户数据引用_630A");
						if (HtmlUtils.isNotEmpty(refId)) {
							Bookmark mark = new Bookmark();
							mark.setType(8);
							Element restriction = relation.element("限制_6303");
							if(restriction != null){
								mark.setHide(!ValueParser.parseBoolean(restriction.attributeValue("可否显示_6304")));
								mark.setReadonly(!ValueParser.parseBoolean(restriction.attributeValue("可否编辑_6305")));
								mark.setPrint(ValueParser.parseBoolean(restriction.attributeValue("可否打印_6306")));
							}
							String nodePath = relation.attributeValue("名称_630D");
							if(!HtmlUtils.isNotEmpty(nodePath)){
								Element userXml = relation.element("用户XML_6307");
								if(userXml != null){
									String xmlPath = userXml.attributeValue("节点路径_6308");
									if(HtmlUtils.isNotEmpty(xmlPath)){
										nodePath = xmlPath.substring(xmlPath.lastIndexOf("/"));
									}
								}
							}
							if(!nodePath.startsWith("@")){
								nodePath = "@" + nodePath;
							}
							dirty = true;
							mark.setName(nodePath);
							bookmarkMap.put(refId, mark);
						}
					}
				}
				// Document field contents from the extension part are attached to the bookmarks
				// created above, matched by reference.
				Element uof = findExtensionElement("用户数据集/用户数据/关系/UOF");
				if (uof != null) {
					List extensible = uof.elements("公文域内容列表_F032");
					String id2;
					Bookmark bookmark;
					int k = extensible.size();
					for(int i = 0;i<k;i++){
						Element extend = (Element)extensible.get(i);
						if(extend != null){
							id2 = extend.attributeValue("公文域引用标识_F033");
							if(!HtmlUtils.isNotEmpty(id2)){
								continue;
							}
							bookmark = bookmarkMap.get(id2);
							if(bookmark != null){
								List ones = extend.elements("公文域内容_F034");
								int textSize = ones.size();
								String[] texts = new String[textSize];
								for(int x = 0;x<textSize;x++){
									texts[x] = ((Element) ones.get(x)).getText();
								}
								bookmark.setDocFieldList(document2, texts);
							}
						}
					}
				}

			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	public abstract DoorsWorkbook getModel();

	/**
	 * Restores the attributes saved by the matching pushAttributes; an empty stack leaves
	 * currentAttrs as it is.
	 */
	public void popAttributes() {
		// 弹出属性栈中的最上面一个属性集合
		if (attrStack.size() > 0) {
			currentAttrs = attrStack.pop();
		}
	}

	/**获取UOF扩展属性中的对应的路径元素
	 * @param path
	 * @return
	 */
	public Element findExtensionElement(String path) {
		// Searches the extension part for the extension whose path text equals path exactly and
		// returns its content element, or null.
		if(bodyElement != null){
			Element propertyElement = null;
			Element pathVersion = null;
			Element contentVersion = null;
			List propertyElements = bodyElement.elements();
			if(propertyElements != null){
				int size = propertyElements.size();
				for(int i = 0 ; i < size ; i ++ ){
					propertyElement = (Element)propertyElements.get(i);
					if(propertyElement != null && "扩展_B201".equals(propertyElement.getName())) {
						contentVersion = propertyElement.element("扩展内容_B204");
						if(contentVersion != null){
							pathVersion = contentVersion.element("路径_B205");
							if(pathVersion != null && path.equals(pathVersion.getText())){
								return contentVersion.element("内容_B206");
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**按名称取得字体，未设置时按类型返回默认字体
	 * @param key
	 * @param type
	 * @return
	 */
	public String getFontOrDefault(String key, int type) {
		// When the identifier is unknown or its name empty, type 0 falls back to the theme's
		// fallback font and any other type to its primary font.
		Object value = fieldValues.get(key);
		String font = value != null ? (String) value : null;
		if (!HtmlUtils.isNotEmpty(font)) {
			if (type == 0) {
				font = Theme.fallbackFont;
			} else {
				font = Theme.primaryFont;
			}
		}
		return font;
	}

	/**
	 * 读取边框节点的线型、宽度、边距和颜色；shift 为边的序号(0-3)，边距设入 borderSpec2。
	 * @param border 边框节点
	 * @param borderSpec2 接收边距的对象
	 * @param shift 边的序号
	 * @param withSpace 是否读取边距
	 * @return 返回边框位属性数组对象
	 */
	public short[]  buildLineStyle(Element border, LayoutEngine borderSpec2, int shift,
			boolean withSpace) {
		// Returns an empty array when the line type is -1 or the scaled width is not positive,
		// which callers store as no border. Spacing is clamped to 0 to 31 points, so 40 gives 31.
		// The result comes from the shared borderSpec.
		borderSpec.reset();
		String base = border.attributeValue("线型_C60D");
		int lineType = ValueParser.parseLineType(base,
				border.attributeValue("虚实_C60E"));
		if(lineType == -1) {
			return CharCodes.emptyShorts;
		} else {
			// 线型
			borderSpec.setLineType(lineType);
		}
		// 宽度
		base = border.attributeValue("宽度_C60F");
		if(HtmlUtils.isNotEmpty(base)){    
			float lineWidth = (float)(ValueParser.parseDouble(base, 0) * scaleFactor);
			if (lineWidth <= 0) {
				return CharCodes.emptyShorts;
			}
			borderSpec.setLineWidth(lineWidth);
		}
		// 边框间距
		if (withSpace) {
			base = border.attributeValue("边距_C610");

			if (HtmlUtils.isNotEmpty(base)) {
				float lineSpace = (float)(ValueParser.parseDouble(base, 0) * scaleFactor);
				lineSpace = lineSpace < 0 ? 0 : lineSpace > 31 ? 31 : lineSpace;
				switch(shift) {
				case 0:
					borderSpec2.setLeftSpacing(lineSpace);
					break;
				case 1:
					borderSpec2.setTopSpacing(lineSpace);
					break;
				case 2:
					borderSpec2.setRightSpacing(lineSpace);
					break;
				case 3:
					borderSpec2.setBottomSpacing(lineSpace);
				}
			}
		}
		// 颜色
		base = border.attributeValue("颜色_C611");
		if (HtmlUtils.isNotEmpty(base)) {
			borderSpec.setColor(ValueParser.parseColor(base));
		}
		// 返回边框属性数组对象
		return borderSpec.getAttrs();
	}

	/**根据文件路径读取XML根元素
	 * @param path
	 * @return 
	 */
	public Element readXmlFile(String path){
		// Returns the root element of the file at path, or null when it does not exist or cannot
		// be parsed; an opened stream is always closed.
		try{
			if(FcShapeLayout.isExistingFile(path)){
				FileInputStream in = new FileInputStream(path);
				try {
					return new ESAXReader().read(in).getRootElement();
				} finally {
					in.close();
				}
			}
		} catch(Exception e){
		}
		return null;
	}

    protected int noteEnd = 111;

    public Element getBookmarksPart() {
        return readXmlFile(basePath.concat("bookmarks.xml"));
    }

    /**
     * Builds a comment shape for each recorded comment region, in the order the regions ended.
     * Each body is read as story 5 into rows from defaultWidth to cellEnd and wrapped in a text
     * object; appType 13 numbers the title, other types color the shape by author.
     */
    protected void createComments(int appType) {
        if (commentElements == null) return;

        boolean iscomt = (appType == 13);

        String author, abb;

        int len = commentKeys.size();
        for (int i = 0; i < len; i++) {
            String key = commentKeys.get(i);
            Element commentEle = commentElements.get(key);
            if (commentEle == null) continue;
            long time = System.currentTimeMillis();
            String t = commentEle.attributeValue("\u65e5\u671f_41DE");
            if (HtmlUtils.isNotEmpty(t)) {
                time = BookmarkSupport.parseDate(t);
            }

            if (aliases != null && HtmlUtils.isNotEmpty((author = commentEle.attributeValue("\u4f5c\u8005_41DD")))) {
                author = aliases.get(author);
            } else {
                author = null;
            }

            if (!HtmlUtils.isNotEmpty(author)) {
                author = "Unknown";

            }

            if (!HtmlUtils.isNotEmpty((abb = commentEle.attributeValue("\u4f5c\u8005\u7f29\u5199_41DF")))) {
                abb = "";
            }

            // clear the low 32 bits
            flagBits &= 0xFFFF_FFFF_0000_0000L;
            setLevel(5);

            commentText = "\u6279\u6ce8[" + abb;
            if (iscomt) {
                commentText += Integer.toString(bodyLevel + 1);
            }
            commentText += "]" + (iscomt ? "\uff1a" : ":");
            // position skips the title and the hidden bell run that advanceSequence inserts before
            // the first paragraph.
            position += commentText.length() + 1;
            hasContent = true;
            parseBodyElements(commentEle);
            hasContent = false;
            if (defaultWidth < cellEnd) {
                ComposeElement element = new ComposeElement(sheet, defaultWidth, cellEnd, 0, (short) 350);
                sheet.setCellObject(23, element);
                ShapeObject shapeObj = new SolidObject(sheet, 23, 1, null, null);
                shapeObj.setFCReadFlag(true);
                shapeObj.setFirstPaint(true);
                shapeObj.setFcNeedBool(true);
                ShapeEditor editor = shapeObj.getDataByPointer();
                if (editor != null && editor instanceof TextObject) {
                    TextObject textObj = (TextObject) editor;
                    textObj.setEditorType(appType);
                    textObj.setEditingRange(element, null);
                } else {
                    TextObject textObj = new TextObject(element, null, docAttrs, sheet, appType);
                    shapeObj.setDataByPointer(textObj);
                }

                // The shape is anchored from the region start to one past the region end recorded
                // by applyRefAttribute.
                long start = bookmarkPositions.get(key).longValue();
                long end = bookmarkEnds.get(key).longValue();

                shapeObj.setWpCommentStart(document2.createPosition(start, false));
                shapeObj.setWpCommentEnd(document2.createPosition(end, false));
                shapeObj.setApplicationType(iscomt ? 1 : 2);

                applyAttLibs(shapeObj);

                shapeObj.setWpCommentTimeByPointer(time);
                int authorIdx = document2.getTracker().getAuthorIndex(author);
                shapeObj.setWpCommentResvionType(-1);
                shapeObj.setWpCommentAuthor(authorIdx);
                shapeObj.setWpCommentAuthorAbb(abb);

                shapeObj.setSize(396.9F, 113.4F);

                int row = shapeObj.getTextAttRow();
                int lib = shapeObj.getTextAttLib();
                lib = TextAttrUtil.adjustTextAttLib(docAttrs, row, lib, true);
                lib = TextAttrUtil.applyTextAttLib(docAttrs, row, lib, true);
                shapeObj.setTextAttLib(lib);

                if (!iscomt) {
                    row = shapeObj.getFillAttRow();
                    Color color = document2.getTracker().getAuthorColor(authorIdx);
                    lib = shapeObj.getLineOtherLib();
                    lib = FillPaintKit.setSolidColor(docAttrs, row, lib, color);
                    shapeObj.setLineOtherLib(lib);

                    color = ((CommentHandler) document2.getHandler(3)).getColor(color, true);
                    lib = shapeObj.getFillAttLib();
                    lib = FillPaintKit.setSolidColor(docAttrs, row, lib, color);
                    shapeObj.setFillAttLib(lib);

                    applyFontColorScheme(commentIndexes.get(key).intValue(), element);
                }

                shapeObj.setColumnNumber(bodyLevel);
                shapeObj.setRecalcText(true);
                shapeObj.setFCReadFlag(false);
                shapeObj.resetContentSize(null);
                shapeObj.setFCReadFlag(true);

                sheet.setCellObjectForFC(65, bodyLevel++, shapeObj);

                // The next comment's rows start after this one's.
                defaultWidth = cellEnd;

                // advance the counter kept in the high 32 bits
                flagBits += 0x1_0000_0000L;
            }
        }
    }

    public Element getChartPart() {
        return readXmlFile(basePath.concat("chart.xml"));
    }

    public Element getContentPart() {
        return readXmlFile(basePath.concat("content.xml"));
    }

    /**
     * Reads each stored note body as story 4 and, when it produced rows, creates a note element
     * over them anchored at the stored offset and stores it in attachCells column 105.
     */
    protected void insertCharts() {
        setLevel(4);

        for (int i = 0; i < charEnd; i++) {
            parseBodyElements(chartElements.get(i));
            if (defaultHeight < noteEnd) {
                int pos2 = document2.createPosition(chartOffsets.get(i).longValue(), true);
                Element2 chart = TextUtils2.newEndNote(document2, defaultHeight, noteEnd, pos2);
                attachCells.setCellObjectForFC(105, i, chart);
                defaultHeight = noteEnd;
            }
        }

    }

    public Element getExtendPart() {
        return readXmlFile(basePath.concat("extend.xml"));
    }

    public Element getGraphicsPart() {
        return readXmlFile(basePath.concat("graphics.xml"));
    }

    /**
     * Reads each stored note body as story 3 and, when it produced rows, creates a note element
     * over them anchored at the stored offset and stores it in attachCells column 104.
     */
    protected void insertGraphics() {
        setLevel(3);

        for (int i = 0; i < charStart; i++) {
            parseBodyElements(elementList.get(i));
            if (defaultHeight < noteEnd) {
                int pos2 = document2.createPosition(endnotePositions.get(i).longValue(), true);
                Element2 chart = TextUtils2.newFootNote(document2, defaultHeight, noteEnd, pos2);
                attachCells.setCellObjectForFC(104, i, chart);
                defaultHeight = noteEnd;
            }
        }

    }

    public Element getHyperlinksPart() {
        return readXmlFile(basePath.concat("hyperlinks.xml"));
    }

    public Element getMetaPart() {
        return readXmlFile(basePath + "_meta" + File.separator + "meta.xml");
    }

    public Element getObjectDataPart() {
        return readXmlFile(basePath.concat("objectdata.xml"));
    }

    /**
     * Reads list definitions into sheet column 52, each with a new unique list id, and their
     * levels into columns 53 and up. Lists in docType 34 are single-level with kind 4; otherwise a
     * multilevel flag sets kind 0 and a single level makes the list single-level. Parent
     * references are resolved last.
     */
    protected void readAutoNumbering(Element bullets) {
        List<Element> elements = bullets.elements();
        if (elements == null) {
            return;
        }

        int len = elements.size();
        if (len == 0) {
            return;
        }

        nameIndex = new Hashtable<String, Integer>();
        autoNumbering = new IntList();

        for (int i = 0; i < len; i++) {
            Element bullet = elements.get(i);
            if (bullet == null || !"\u81ea\u52a8\u7f16\u53f7_4124".equals(bullet.getName())) {
                continue;
            }
            // The row is the child's index among all children, so skipped children leave gaps.
            int index = i;

            String key;
            if (!HtmlUtils.isNotEmpty((key = bullet.attributeValue("\u6807\u8bc6\u7b26_4100")))) {
                continue;
            }

            List<Element> levels = bullet.elements();
            if (levels == null) {
                continue;
            }

            int length = levels.size();
            BulletCellObject l = new BulletCellObject();
            nameIndex.put(key, index);
            int l2 = newUniqueId();

            if (docType == 34) {
                l.setKind((byte) 4);
                l.setSingleLevel(true);
            } else {
                if (ValueParser.parseBoolean(bullet.attributeValue("\u662f\u5426\u591a\u7ea7\u7f16\u53f7_4125"))) {
                    l.setKind((byte) 0);
                }
                if (length == 1) {
                    l.setSingleLevel(true);
                }
            }

            l.setListId(l2);
            sheet.setCellObjectForFC(52, index, l);

            String p = bullet.attributeValue("\u7236\u7f16\u53f7\u5f15\u7528_4123");
            if (HtmlUtils.isNotEmpty((p))) {
                if (columnNames == null) {
                    columnNames = new Hashtable<Integer, String>();
                }
                columnNames.put(i, p);
            }

            for (int j = 0; j < length; j++) {
                Element level = levels.get(j);
                if (level == null || !"\u7ea7\u522b_4112".equals(level.getName())) {
                    continue;
                }
                readCellAttributes(level, index);
            }

        }

        applyBookmarkCells();
    }

    protected IntList autoNumberMap;

    protected int charStart3;

    protected int charEnd3;

    public int currentIndex;

    /**
     * Maps each side, inner line and diagonal child to a direction for readBorderLine: sides 0 to
     * 3, inner horizontal 4, inner vertical 5, diagonals 6 and 7; other children are skipped.
     */
    private void parseBorders(Element borderElement) {
        List<Element> children = borderElement.elements();
        if (children == null) return;

        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child != null) {
                String childName = child.getName();
                int borderMode;

                if ("左_C613".equals(childName)) {
                    borderMode = 0;
                } else if ("上_C614".equals(childName)) {
                    borderMode = 1;
                } else if ("右_C615".equals(childName)) {
                    borderMode = 2;
                } else if ("下_C616".equals(childName)) {
                    borderMode = 3;
                } else if ("内部横线_C619".equals(childName)) {
                    borderMode = 4;
                } else if ("内部竖线_C61A".equals(childName)) {
                    borderMode = 5;
                } else if ("对角线1_C617".equals(childName)) {
                    borderMode = 6;
                } else if ("对角线2_C618".equals(childName)) {
                    borderMode = 7;
                } else {
                    continue;
                }

                readBorderLine(child, borderMode);
            }
        }
    }


    /**
     * 解析字体 signature 和 PANOSE 信息
     * @param sigElement 字体元素
     * @param fontInfo 字体信息对象
     * @param signature signature 数据的首字节
     */
    private void parseFontSignature(Element sigElement, FontInfo fontInfo, byte signature) {
        // 获取子元素
        List<Element> children = sigElement.elements();
        // Missing or unparsable values become 0.
        if (children == null) {
            return;
        }
        
        // PANOSE 信息（10字节）
        byte[] panose = new byte[10];
        // signature 信息
        byte[] sig = null;
        
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = children.get(i);
            if (child != null) {
                String name = child.getName();
                
                if ("panose信息_F004".equals(name)) {
                    // 解析 PANOSE 信息
                    String familyType = child.attributeValue("族类_F005");
                    panose[0] = (byte) NumberUtil2.parseInt(familyType, 0);

                    String serifStyle = child.attributeValue("线型_F006");
                    panose[1] = (byte) NumberUtil2.parseInt(serifStyle, 0);

                    String weight = child.attributeValue("粗细度_F007");
                    panose[2] = (byte) NumberUtil2.parseInt(weight, 0);

                    String proportion = child.attributeValue("比例_F008");
                    panose[3] = (byte) NumberUtil2.parseInt(proportion, 0);

                    String contrast = child.attributeValue("对比度_F009");
                    panose[4] = (byte) NumberUtil2.parseInt(contrast, 0);

                    String strokeVar = child.attributeValue("笔画变化_F00A");
                    panose[5] = (byte) NumberUtil2.parseInt(strokeVar, 0);

                    String strokeType = child.attributeValue("笔画类型_F00B");
                    panose[6] = (byte) NumberUtil2.parseInt(strokeType, 0);

                    String glyphForm = child.attributeValue("字形_F00C");
                    panose[7] = (byte) NumberUtil2.parseInt(glyphForm, 0);

                    String midline = child.attributeValue("中线_F00D");
                    panose[8] = (byte) NumberUtil2.parseInt(midline, 0);

                    String xHeight = child.attributeValue("水平高度_F00E");
                    panose[9] = (byte) NumberUtil2.parseInt(xHeight, 0);
                } else if ("signature信息_F00F".equals(name)) {
                    // 解析 signature 信息
                    sig = new byte[25];
                    sig[0] = signature;

                    String codeRange1 = child.attributeValue("编码范围1_F010");
                    int cr1 = NumberUtil2.parseInt(codeRange1, 0);
                    sig[1] = (byte) ((cr1 >> 24) & 0xFF);
                    sig[2] = (byte) ((cr1 >> 16) & 0xFF);
                    sig[3] = (byte) ((cr1 >> 8) & 0xFF);
                    sig[4] = (byte) (cr1 & 0xFF);

                    String codeRange2 = child.attributeValue("编码范围2_F011");
                    int cr2 = NumberUtil2.parseInt(codeRange2, 0);
                    sig[5] = (byte) ((cr2 >> 24) & 0xFF);
                    sig[6] = (byte) ((cr2 >> 16) & 0xFF);
                    sig[7] = (byte) ((cr2 >> 8) & 0xFF);
                    sig[8] = (byte) (cr2 & 0xFF);

                    String codeRange3 = child.attributeValue("编码范围3_F012");
                    int cr3 = NumberUtil2.parseInt(codeRange3, 0);
                    sig[9] = (byte) ((cr3 >> 24) & 0xFF);
                    sig[10] = (byte) ((cr3 >> 16) & 0xFF);
                    sig[11] = (byte) ((cr3 >> 8) & 0xFF);
                    sig[12] = (byte) (cr3 & 0xFF);

                    String codeRange4 = child.attributeValue("编码范围4_F013");
                    int cr4 = NumberUtil2.parseInt(codeRange4, 0);
                    sig[13] = (byte) ((cr4 >> 24) & 0xFF);
                    sig[14] = (byte) ((cr4 >> 16) & 0xFF);
                    sig[15] = (byte) ((cr4 >> 8) & 0xFF);
                    sig[16] = (byte) (cr4 & 0xFF);

                    String codePage1 = child.attributeValue("代码页1_F014");
                    int cp1 = NumberUtil2.parseInt(codePage1, 0);
                    sig[17] = (byte) ((cp1 >> 24) & 0xFF);
                    sig[18] = (byte) ((cp1 >> 16) & 0xFF);
                    sig[19] = (byte) ((cp1 >> 8) & 0xFF);
                    sig[20] = (byte) (cp1 & 0xFF);

                    String codePage2 = child.attributeValue("代码页2_F015");
                    int cp2 = NumberUtil2.parseInt(codePage2, 0);
                    sig[21] = (byte) ((cp2 >> 24) & 0xFF);
                    sig[22] = (byte) ((cp2 >> 16) & 0xFF);
                    sig[23] = (byte) ((cp2 >> 8) & 0xFF);
                    sig[24] = (byte) (cp2 & 0xFF);
                }
            }
        }
        
        // 设置字体特征和 PANOSE 信息到 FontInfo 对象
        if (sig == null) {
            // 没有 signature 信息时只写入首字节
            sig = new byte[1];
            sig[0] = signature;
        }
        fontInfo.setSignature(sig);
        fontInfo.setPanose(panose);
    }

    /**
     * 解析单元格
     * 
     * @param cellElement 单元格
     * @param rowIndex 行索引
     * @param flag2 是否为行内最后一个单元格
     */
    private void parseCell(Element cellElement, int rowIndex, boolean flag2) {

        // Places the cell at the first free column from the row's current mark, reads its
        // properties, paragraphs and nested tables, and then either drops a merge range started by
        // an empty cell or wraps the cell's content rows in a cell element.
        int startPosition = this.cellIndex;
        int col = findFreeColumn(rowIndex, columnSpanMarks.peek());
        columnSpanMarks.setLast(col);

        List childrenList = cellElement.elements();
        if (childrenList != null) {
            int size = childrenList.size();

            for (int idx = 0; idx < size; idx++) {
                Element childEl = (Element) childrenList.get(idx);
                if (childEl != null) {
                    String elementName = childEl.getName();

                    // 单元格属性
                    if ("单元格属性_41B7".equals(elementName)) {
                        applyCellAttrs(childEl, rowIndex, col);
                    }

                    // 段落
                    else if ("段落_416B".equals(elementName)) {
                        // 保存当前属性集合
                        pushAttributes();
                        readElement(childEl, true, 0);
                        // 恢复属性集合
                        popAttributes();
                    }

                    // 表格
                    else if ("文字表_416C".equals(elementName)) {
                       readTable(childEl);
                    }
                }
            }
        }

        // 单元格没有新内容
        if (startPosition == this.cellIndex) {
            // 如果是最后一个单元格
            if (flag2) {
                columnSpanMarks.setLast(col);
            }
            // 最后一个范围从本单元格开始时移除
            if (this.ranges.size() > 0) {
                BasicRange basicRange = this.ranges.lastElement();
                int startRow = basicRange.getStartRow();
                int startCol = basicRange.getStartColumn();
                if (startRow == rowIndex && startCol == col) {
                    this.ranges.remove(ranges.size() - 1);
                }
            }
        } else if (startPosition < this.cellIndex) {
            // A cell ending with a nested table gets a trailing paragraph so it does not end on
            // the table.
            Object[] obj = this.cellAttrTable.getSingleRowObjectForFC(this.cellIndex - 1);
            if (obj != null && TableUtils.isTableElement((Element2) obj[0], this.document2)) {
                finishBody();
            }

            int attrId = this.styleManager.createElementAttrs(-1, 268435468);
            // The cell element spans the content rows written for this cell, from startPosition up
            // to cellIndex.
            ComposeElement composeElement = new ComposeElement(this.cellAttrTable, startPosition, this.cellIndex, attrId, (short) 10000);
                TableUtils.setCellElement(this.styleSheet, rowIndex, col, composeElement);
        }
    }

    /**
     * 解析表格行 - 转换 XML 中的表格行元素
     * 
     * @param rowElement XML 中的行元素
     * @param rowIndex 当前行索引
     * @return 处理后的行索引
     */
    private int parseRow(Element rowElement, int rowIndex) {
        // Reads a row's properties and cells and returns the next row index. A row with content,
        // or with a free column past 0, gets an end-of-row paragraph in its own cell at the next
        // free column, raises the widest column mark and resets the row mark to 0; otherwise the
        // index is not advanced.
        List children = rowElement.elements();
        int nextRowIndex = rowIndex;

        if (children != null) {
            // 记录行开始时的指针位置
            int position = this.cellIndex;
            int size = children.size();

            // 遍历行的所有子元素
            for (int i = 0; i < size; i++) {
                Element child = (Element) children.get(i);

                if (child != null) {
                    String name = child.getName();

                    // 处理表格行属性
                    if ("表行属性_41BD".equals(name)) {
                        readRowAttributes(child, nextRowIndex);
                    }
                    // 处理单元格
                    else if ("单元格_41BE".equals(name)) {
                        boolean isLastChild = (i == size - 1);
                        parseCell(child, nextRowIndex, isLastChild);
                    }
                }
            }

            // 本行有新内容，或 findFreeColumn 结果大于 0 时结束本行
            if (position < this.cellIndex || findFreeColumn(nextRowIndex, columnSpanMarks.peek()) > 0) {
                // The buffer is emptied so the end-of-row paragraph holds only the newline.
                this.borderBuilder.reset();
                finishBody();

                int currentColIndex = findFreeColumn(nextRowIndex, columnSpanMarks.peek());
                int attrIndex = this.styleManager.createElementAttrs(-1, 268435468);
                ComposeElement cellElement = new ComposeElement(this.cellAttrTable, this.cellIndex - 1, this.cellIndex,
                        attrIndex, (short) 10000);

                TableUtils.setCellElement(this.styleSheet, nextRowIndex, currentColIndex, cellElement);
                nextRowIndex++;
                this.borderAttr.setLast(Math.max(this.borderAttr.peek(), this.columnSpanMarks.peek()));
                columnSpanMarks.setLast(0);
            }
        }

        return nextRowIndex;
    }

    /**
     * 解析交互式域元素并创建链接
     * 
     * @param interactiveFieldElement 交互式域元素
     */
    private void parseInteractiveField(Element interactiveFieldElement) {
        // Reads an interactive link element and passes its parts to createLink; an element without
        // identifier or link source is skipped.
        try {
            // 解析基本属性
            String identifier = interactiveFieldElement.attributeValue("标识符_AA0A");
            if (!HtmlUtils.isNotEmpty(identifier))
                return;

            // 解析链源元素（必需）
            Element linkSourceElement = interactiveFieldElement.element("链源_AA00");
            String linkSource = linkSourceElement != null ? linkSourceElement.getText() : null;
            if (!HtmlUtils.isNotEmpty(linkSource))
                return;

            // 解析目标元素（可选）
            Element targetElement = interactiveFieldElement.element("目标_AA01");
            String target = targetElement != null ? targetElement.getText() : null;

            // 解析样式元素（可选）
            Element styleElement = interactiveFieldElement.element("式样_AA02");
            String notVisitedStyleQuote = styleElement != null ? styleElement.attributeValue("未访问式样引用_AA03") : null;

            // 解析提示元素（可选）
            Element tipElement = interactiveFieldElement.element("提示_AA05");
            String tip = tipElement != null ? tipElement.getText() : null;

            // 解析声音元素（可选）
            Element soundElement = interactiveFieldElement.element("声音_AA06");
            String presetSound = null;
            String customSound = null;
            boolean isRepetitiveRelease = false;

            if (soundElement != null) {
                presetSound = soundElement.attributeValue("预定义声音_C631");
                customSound = soundElement.attributeValue("自定义声音_C632");
                String repetitiveReleaseStr = soundElement.attributeValue("是否循环播放_C633");
                isRepetitiveRelease = "true".equalsIgnoreCase(repetitiveReleaseStr);
            }

            // 解析触发方式元素（可选）
            Element triggerElement = interactiveFieldElement.element("触发方式_AA07");
            boolean isHighlightDisplayed = false;
            boolean isAllowedClickTrigger = false;

            if (triggerElement != null) {
                String isHighlightDisplayedStr = triggerElement.attributeValue("是否高亮显示_AA08");
                String isAllowedClickTriggerStr = triggerElement.attributeValue("是否点击触发_AA09");
                isHighlightDisplayed = "true".equalsIgnoreCase(isHighlightDisplayedStr);
                isAllowedClickTrigger = "true".equalsIgnoreCase(isAllowedClickTriggerStr);
            }

            // 解析书签元素（可选）
            Element bookmarkElement = interactiveFieldElement.element("书签_AA0D");
            String bookmark = bookmarkElement != null ? bookmarkElement.getText() : null;

            // 创建链接
             createLink(identifier, linkSource, target, notVisitedStyleQuote, tip,
                     presetSound, customSound, isRepetitiveRelease, isHighlightDisplayed,
                     isAllowedClickTrigger, bookmark);

        } catch (Exception e) {
            e.printStackTrace(); // 异常处理
        }
    }

    /**
     * Routes text through the innermost field before buffering. Code text is added to codeText; a
     * shown field's code is written hidden, while a hidden field's code is kept with its
     * attributes for later parsing and not written. Results of shown fields are marked as results,
     * and results of hidden types 107, 63 and 62 are dropped.
     */
    private void appendText(String text) {
        // 处理域

        if (this.count > 0) {
            CommentField commentField = this.fieldStack.elementAt(this.count - 1);
            this.currentField = commentField;

            // 域代码部分
            if (commentField.phase == 19) {
                commentField.codeText = commentField.codeText.concat(text);

                // 是否应该显示该域
                if (this.currentField.active && shouldShowField()) {
                    if (this.currentField.fieldType == 86) {
                        this.dirtyFlag = true;
                    }
                    markFieldAttrs(this.currentAttrs, 0);
                } else {
                    this.currentField.texts.add(text);
                    this.currentField.textAttrs.add(this.currentAttrs);
                    return;
                }
            }

            // 域结果部分
            else if (commentField.phase == 20) {
                if (commentField.active && shouldShowField()) {
                    markFieldAttrs(this.currentAttrs, 1);

                    if (this.dirtyFlag) {
                        if (this.currentField.fieldType == 66 || this.currentField.fieldType == 71) {
                            // While dirtyFlag is set, results of types 66 and 71 lose a based
                            // style whose style id is 85.
                            if (AttributeUtil.hasAttribute(this.currentAttrs, -307, this.document2)) {
                                int styleId = this.styleManager.getBasedStyle(this.currentAttrs);
                                short[] sdata = this.styleManager.getStyle(styleId);
                                if (sdata != null) {
                                    int sid = this.styleManager.getStyleID(sdata);
                                    if (sid == 85) {
                                        this.currentAttrs.removeAttribute(-307);
                                    }
                                }
                            }
                        }
                    }
                } else if (this.currentField.fieldType == 107 || this.currentField.fieldType == 63 || this.currentField.fieldType == 62) {
                    return;
                }
            }
        }
        appendTextRun(this.currentAttrs, text);
    }

    /**
     * Ends a field that had no separator by recording one at the current position and writing a
     * single space as its result.
     */
    private void appendSpace() {
        CommentField commentField = this.currentField;
        commentField.separatorPosition = this.position;
        commentField.phase = 20;
        handleFieldPhase(1);
        ESimpleAttributeSet attrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
        markFieldAttrs(attrs, 1);
        appendTextRun(attrs, " ");
    }

    /**
     * 添加超链接域
     */
    private void appendHyperlink(HyperLink link) {

        // Opens a type 66 field for a bookmark link with code Hyperlink \l "name" and moves it to
        // its result phase, so the link text that follows becomes the result; applyHyperlinkState
        // closes it at the link end. Copies of the saved attributes keep the field flags off the
        // caller's set.
        try {

            ESimpleAttributeSet savedAttrs = this.currentAttrs.copyAttributes();
            this.count++;// 域嵌套深度
            CommentField field = new CommentField();
            this.currentField = field;
            field.phase = 19;
            this.fieldStack.addElement(field);
            this.currentField.startPosition = this.position;// 域起始位置

            this.currentField.fieldType = 66;// 域类型，用码值来表示
            this.currentField.active = true;
            handleFieldPhase(0);// 处理域

            String instrText = "Hyperlink \\l \"" + link.getWPBookmartName() + "\"";// 书签名
            this.currentAttrs = savedAttrs.copyAttributes();
            markFieldAttrs(this.currentAttrs, 0);
            appendTextRun(this.currentAttrs, instrText);
            this.currentField.phase = 20; // 标记域结果阶段
            this.currentField.separatorPosition = this.position;
            this.currentAttrs = savedAttrs.copyAttributes();
            handleFieldPhase(1);// 处理域

            // 恢复属性
            this.currentAttrs = savedAttrs;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Marks attrs as field text; phase 0 also hides it.
     */
    private void markFieldAttrs(ESimpleAttributeSet attrs, int phase) {
        this.styleManager.setIsField(attrs, true);

        // 开始阶段添加隐藏标记
        if (phase == 0) {
            this.styleManager.setFieldHidden(attrs, true);
        }
    }

    /**
     * 设置百分比格式
     * 
     * @param bulletObj 符号对象
     * @param format format 格式字符串
     */
    private void setPercentFormat(ListLevel bulletObj, String format) {
        // Rewrites a level text such as %1.%2. by removing each % and turning the digit after it
        // into its 0-based level as a character, recording 1-based offsets of those characters.
        // Example: %1.%2. becomes four characters with levels 0 and 1 at offsets 1 and 3. At most
        // nine offsets are kept.
        this.cellBorder.clear();
        this.cellBorder.appendString(format);
        byte[] levels = new byte[9]; // 最多9级
        int length = format.length();
        int idx = 0;
        int levelCount = 0;

        while (idx < length) {
            // 查找百分号后的级别标识
            if ('%' != this.cellBorder.charAt(idx)) {
                idx++;
                continue;
            }
            // 删除 %
            int next = idx + 1;
            this.cellBorder.delete(idx, next);
            if (idx >= this.cellBorder.size()) {
                break; // % 是最后一个字符
            }

            // 把级别数字字符转换为从 0 开始的级别序号
            char level = this.cellBorder.charAt(idx);
            this.cellBorder.setCharAt(idx, (char) (level - 49));

            // 记录级别位置
            if (levelCount >= 0 && levelCount < levels.length) {
                levels[levelCount++] = (byte) next;
            }

            --length;
        }
        // 设置处理后的格式字符串
        bulletObj.setNumberText(this.cellBorder.toCharArray());

        // 记录级别位置信息
        bulletObj.setLevelOffsets(levels);
    }

    /**
     * Records once per story kind that a numbered paragraph occurs in it: modes 1, 3 and 5 use
     * flags 2, 1 and 3, others their own number, and mode 6 also sets flag 5.
     */
    private void markBorderUsage() {
        int index = this.mode;
        if (this.mode == 1) {
            index = 2;
        } else if (this.mode == 3) {
            index = 1;
        } else if (this.mode == 5) {
            index = 3;
        }
        if (!this.flagBits2[index] && this.styleManager.getBNIndex(this.borderBuilder.baseAttributes) >= 0) {
            this.flagBits2[index] = true;
            if (this.mode == 6) {
                this.flagBits2[5] = true;
            }
        }
    }

    /**
     * 解析脚注/尾注
     */
    private void parseNote(final Element element, final boolean isEndNote) {
       // 保存当前属性集合
       ESimpleAttributeSet attrSet = this.currentAttrs.copyAttributes();
       // With isEndNote true the run gets note type 2 and the element goes to elementList for
       // insertGraphics; otherwise note type 1 and chartElements for insertCharts. A reference
       // mark writes its own text, otherwise the start-text character is written.
       if(isEndNote){
           this.styleManager.setNoteType(currentAttrs, 2);
           // 记录位置
           this.endnotePositions.addElement(this.position);
           this.elementList.addElement(element);
           this.charStart3++;
       }
       else {
           this.styleManager.setNoteType(currentAttrs, 1);
           // 记录位置
           this.chartOffsets.addElement(this.position);
           this.chartElements.addElement(element);
           this.charEnd3++;
       }
        
        // 读取引文体
        String referenceMark = element.attributeValue("引文体_4157");
        String textStr = null;
        if (HtmlUtils.isNotEmpty(referenceMark)) {
            this.styleManager.setNoteTextType(currentAttrs, 2);
            textStr = referenceMark;
        } else {
            this.styleManager.setNoteTextType(currentAttrs, 1);
            textStr = TextConstants.startTextString;
        } 
        appendText(textStr);
        // 恢复属性集合
        this.currentAttrs = attrSet;
    }

    
    /**
     * 应用修订标记
     * 
     * @param attrs 属性集合
     */
    private void applyRevisions(ESimpleAttributeSet attrs) {
        // Gives attrs the active revisions when it has none, packed four ints per revision with
        // the newest first: revisions r0 and r1 become r1 then r0. The paragraph attributes saved
        // before the revision are registered once and linked through attribute 16362.
        if ((this.revisionAuthors != null) && (this.styleManager.getRevision(attrs) == null)) {
            final int size = this.revisionRanges.size();
            
            if (size > 0) {
                final int[] revisions = new int[size * 4];
                
                for (int i = 0; i < size; i++) {
                    System.arraycopy(this.revisionRanges.get(i), 0, revisions, (size - 1 - i) * 4, 4);
                }
                
                this.styleManager.setRevision(attrs, revisions);
                
                if (this.paraAttrs != null) {
                    AttributeUtil.setAttr(attrs, 16362,
                            this.docAttrs.findAttribute(this.paraAttrs.getAttributes(this.document2), 268435470));
                    this.paraAttrs = null;
                }
            }
        }
    }

    /**
     * Same as applyRevisions for runs: the run attributes saved in defaultAttrs are registered
     * once, linked through attribute 16362, and then cleared.
     */
    private void applyRevisionsWithNote(ESimpleAttributeSet attrs) {
        if ((this.revisionAuthors != null) && (this.styleManager.getRevision(attrs) == null)) {
            final int size = this.revisionRanges.size();
            
            if (size > 0) {
                final int[] revisions = new int[size * 4];
                
                for (int i = 0; i < size; i++) {
                    System.arraycopy(this.revisionRanges.get(i), 0, revisions, (size - 1 - i) * 4, 4);
                }
                
                this.styleManager.setRevision(attrs, revisions);
                
                if (this.defaultAttrs != null) {
                    AttributeUtil.setAttr(attrs, 16362,
                            this.docAttrs.findAttribute(this.defaultAttrs.getAttributes(this.document2), 268435469));
                    this.defaultAttrs = null;
                }
            }
        }
    }

    /**
     * Points each list with a parent reference at its parent's index and copies the parent's
     * levels into every level slot the list left empty.
     */
    private void applyBookmarkCells() {
        if (this.nameIndex != null && this.nameIndex.size() > 0 && this.columnNames != null && this.columnNames.size() > 0) {
            int last = this.sheet.getColumnCount(52);

            for (int i = 0; i < last; i++) {
                String name = this.columnNames.get(Integer.valueOf(i));
                if (name != null) {
                    Integer end = this.nameIndex.get(name);
                    if (end != null) {
                        BulletCellObject bSymbol = (BulletCellObject) this.sheet.getCellObjectForFC(52, i);
                        if (bSymbol != null) {
                            bSymbol.setListIndex(end);

                            for (int l = 0; l < 9; l++) {
                                if (this.sheet.getCellObjectForFC(l + 53, i) == null) {
                                    ListLevel fSymbol = (ListLevel) this.sheet.getCellObjectForFC(53 + l, end);
                                    if (fSymbol != null) {
                                        this.sheet.setCellObjectForFC(53 + l, i, fSymbol.clone());
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Marks the innermost shown field inactive when its code has no paragraph, and sets its
     * Field's id to 2.
     */
    private void closeField() {
        if (this.count > 0) {
            this.currentField = this.fieldStack.elementAt(this.count - 1);
            if (this.currentField.active && shouldShowField()) {
                this.currentField.active = false;
                this.currentField2 = popField();
                if (this.currentField2 != null) {
                    this.currentField2.setFieldID(2);
                }
            }
        }
    }

    private void popFieldObject() {
        int last = this.fieldObjects.size();
        if (last > 0) {
            this.fieldObjects.removeElementAt(last - 1);
        }
    }

    /**
     * Handles a region start: records its type for the matching end, then records a position, a
     * comment start, a hyperlink start or a pending bookmark by the type's index in
     * DEFINITION_TYPES.
     */
    private void parseFieldDef(Element element) {
        try {
            String refid = element.attributeValue("标识符_4100");
            String type = element.attributeValue("类型_413B");
            if (HtmlUtils.isNotEmpty(refid) && HtmlUtils.isNotEmpty(type)) {
                this.attrValues.put(refid, type);
                
                String[] FIELD_TYPES = ExportConstants.DEFINITION_TYPES;
                
                // 根据类型进行处理
                if (FIELD_TYPES[0].equalsIgnoreCase(type)) {
                    recordPosition(refid);
                } else if (FIELD_TYPES[1].equalsIgnoreCase(type)) {
                    if (this.bookmarkPositions == null) {
                        this.bookmarkPositions = new HashMap<String, Long>();
                    }
                    if (this.bookmarkPositions.get(refid) == null) {
                        this.bookmarkPositions.put(refid, Long.valueOf(this.position));
                    }
                }
                else if (FIELD_TYPES[2].equalsIgnoreCase(type)) {
                    applyHyperlinkState(refid, true);
                }
                else if (FIELD_TYPES[3].equalsIgnoreCase(type)) {
                    recordBookmark(refid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  private int charIndex;

  protected int filePos;

  private int attrsLength;

  private Worksheet currentWorksheet;

  private DoorsSheet sheetRef;

  protected CellAttrSource attrSource;

  private HashMap<String, Integer> nameIndexes;

  private IntList markList;

  private ESimpleAttributeSet lastSentenceAttrs;

  public ShapeReaderBase drawingReader;

  protected LayoutEngine deferred = new LayoutEngine(24);

  /**
   * Reads each pending text box body of drawingModel as story 6 in a fresh low-bit block and
   * attaches rows defaultWidth to cellEnd to its shape; the high bits then advance by one,
   * 4294967296 being 2^32. The pending map is emptied afterwards.
   */
  protected void applyTextBoxes(int k) {
    ShapeReaderBase reader = this.drawingModel;
    if (reader != null && reader.shapesById != null) {
      HashMap map = reader.getPendingElements();

      if (map != null) {
        int size = map.size();
        String[] keys = (String[]) map.keySet().toArray(new String[size]);
        for (int i = 0; i < size; ++i) {
          Element child = (Element) map.get(keys[i]);
          ShapeObject shapeObj = this.drawingModel.shapesById.get(keys[i]);

          if (child != null && shapeObj != null) {
            // each text box gets its own block of positions in the high 32 bits
            flagBits &= ~0xffffffffL;
            setLevel(6);
            parseBodyElements(child);

            int start = defaultWidth;
            int end = cellEnd;
            if (start < end) {
              ComposeElement ee = new ComposeElement(sheet, start, end, 0, (short) 350);
              sheet.setCellObject(23, ee);

              ShapeEditor editor = shapeObj.getDataByPointer();
              if (editor != null && editor instanceof TextObject) {
                TextObject textObject = (TextObject) editor;
                textObject.setEditorType(k);
                textObject.setEditingRange(ee, null);
              } else {
                shapeObj.setDataByPointer(new TextObject(ee, null, docAttrs, sheet, k));
              }

              shapeObj.setRecalcText(true);
              defaultWidth = cellEnd;
              flagBits += 4294967296L;
            }
          }
        }

        map.clear();
      }
    }
  }

  /**
   * Reads a sentence's children in order. Sentence properties change currentAttrs for the rest of
   * the sentence, while text, notes and markers work on copies that are restored. Revision starts
   * and ends toggle inRevision so properties read between them are linked to the previous
   * attributes.
   */
  public void readBody(Element element) {
    try {
      List list = element.elements();
      if (list == null) {
        return;
      }

      int count = list.size();
      boolean inRevision = false;

      for (int i = 0; i < count; i++) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        String name = child.getName();

        if ("句属性_4158".equals(name)) {
          if (inRevision) {
            defaultAttrs = currentAttrs.copyAttributes();
          }

          applyStyleReference(child, currentAttrs, false);
          if (inRevision) {
            applyRevisionsWithNote(currentAttrs);
          }
        } else if ("文本串_415B".equals(name)) {
          ESimpleAttributeSet saved = currentAttrs.copyAttributes();

          String text = child.getText();
          // With pageMarkerEnabled, the four placeholder texts become page field types 1 to 4.
          if (pageMarkerEnabled) {
            if ("<页脚>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 1);
            } else if ("<日期/时间>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 2);
            } else if ("<#>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 3);
            } else if ("<页眉>".equals(text)) {
              styleManager.setPGFieldType(currentAttrs, 4);
            }
          }

          appendText(text);
          currentAttrs = saved;
        } else if ("脚注_4159".equals(name)) {
          parseNote(child, true);
        } else if ("尾注_415A".equals(name)) {
          parseNote(child, false);
        } else if ("引文符号_4164".equals(name)) {
          ESimpleAttributeSet saved = currentAttrs.copyAttributes();

          if (mode == 4) {
            styleManager.setNoteType(currentAttrs, 1);
          } else {
            styleManager.setNoteType(currentAttrs, 2);
          }

          styleManager.setNoteTextType(currentAttrs, 1);
          appendText(TextConstants.startTextString);
          currentAttrs = saved;
        } else if ("锚点_C644".equals(name)) {
          ShapeObject shapeObj = null;
          if (docType == 32) {
            shapeObj = ((DocumentDrawingReader) drawingModel).readAnchor(child);
          } else if (docType == 33) {
            Node parent = element.getParent();
            boolean isInPage = false;
            if (parent != null && parent.getName().equals("段落_416B")) {
              Node grandParent = parent.getParent();
              if (grandParent != null && grandParent.getName().equals("页眉页脚_E7C6")) {
                isInPage = true;
              }
            }
            shapeObj = ((HeaderFooterDrawingReader) drawingModel).readHeaderFooterAnchor(child, isInPage);
          }

          // Only ungrouped shapes with a column number get a position and a backspace anchor
          // character carrying that column as autoshape; shapes of type 21 or 22 pass the position
          // to their members.
          if (shapeObj != null && shapeObj.getGroup() == null) {
            int colNum = shapeObj.getColumnNumber();
            if (colNum > -1) {
              int posID = document2.createPosition(position, true);
              shapeObj.setPositionID(posID);
              int type = shapeObj.getObjectType();
              if (type == 22 || type == 21) {
                FcShapeLayout.setPositionIdRecursive(shapeObj, posID);
              }
              shapeObj.setCoordinateState((byte) 1);

              ESimpleAttributeSet saved = currentAttrs.copyAttributes();
              styleManager.setAutoshape(currentAttrs, colNum);
              appendText(TextConstants.backspaceString);
              currentAttrs = saved;
            }
          }
        } else if ("区域开始_4165".equals(name)) {
          parseFieldDef(child);
        } else if ("区域结束_4167".equals(name)) {
          applyRefAttribute(child);
        } else if ("制表符_415E".equals(name)) {
          appendText("\t");
        } else if ("换行符_415F".equals(name)) {
          appendText(TextConstants.verticalTabString);
        } else if ("分栏符_4160".equals(name)) {
          appendText(TextConstants.shiftOutString);
        } else if ("空格符_4161".equals(name)) {
          // The count defaults to 1.
          int spaceCount = NumberUtil2.parseInt(child.attributeValue("个数_4162"), 1);
          for (int j = 0; j < spaceCount; j++) {
            appendText(" ");
          }
        } else if ("分页符_4163".equals(name)) {
          appendText(TextConstants.shiftInString);
        } else if ("修订开始_421F".equals(name)) {
          readRevision(child, true);
          inRevision = true;
        } else if ("修订结束_4223".equals(name)) {
          removeRevision(child);
          inRevision = false;
        } else if ("转义序列_4250".equals(name)) {
          String value = child.attributeValue("值_4251");
          // Each code is parsed as an integer character code; unparsable codes fall back to 32, a
          // space.
          String[] charCodes = ValueParser.splitValues(value);
          for (String code : charCodes) {
            int val = NumberUtil2.parseInt(code, 32);
            appendText(String.valueOf((char) val));
          }
        }
      }

      // A revision still open at the sentence end removes in-comment format revisions.
      if (inRevision) {
        removeDeletedRevisions();
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  /**
   * Saves currentAttrs and continues with a copy, so changes until popAttributes do not reach the
   * saved set.
   */
  public void pushAttributes() {
    attrStack.push(currentAttrs);

    currentAttrs = currentAttrs.copyAttributes();
  }

  /**
   * Sets the creation time to now, then copies metadata children with text into context; keywords
   * are joined with spaces, and company and manager go into subject and author. Custom properties
   * get one of four types, 0 when unknown.
   */
  protected void readDocProperties() {
    try {
      DoorsInfoAccessor.setCreateTime(context, System.currentTimeMillis());
      context.setDoorsUnitValue(600001, 1, 6, System.currentTimeMillis());

      Element metaPart = getMetaPart();
      if (metaPart == null) {
        return;
      }

      List<?> list = metaPart.elements();
      if (list == null) {
        return;
      }

      int n = list.size();

      for (int i = 0; i < n; ++i) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        String name = child.getName();
        String value = child.getText();

        if (!HtmlUtils.isNotEmpty(name) || !HtmlUtils.isNotEmpty(value)) {
          continue;
        }

        if ("标题_5201".equals(name)) {
          DoorsInfoAccessor.setTitle(context, value);
        } else if ("主题_5202".equals(name)) {
          DoorsInfoAccessor.setSubject(context, value);
        } else if ("创建者_5203".equals(name) || "作者_5204".equals(name)) {
          DoorsInfoAccessor.setAuthor(context, value);
        } else if ("最后作者_5205".equals(name)) {
          DoorsInfoAccessor.setLastAuthor(context, value);
        } else if ("摘要_5206".equals(name)) {
          DoorsInfoAccessor.setKeywords(context, value);
        } else if ("创建日期_5207".equals(name)) {
          long time = BookmarkSupport.parseLong(value);
          if (time > 0) {
            DoorsInfoAccessor.setCreateTime(context, time);
          }
        } else if ("编辑次数_5208".equals(name)) {
          int revisions = ValueParser.parseInt(value, 0);
          if (revisions > 0) {
            DoorsInfoAccessor.setPages(context, revisions);
          }
        } else if ("编辑时间_5209".equals(name)) {
          float sec = ValueParser.parseFloat(value);
          if (sec > 0) {
            DoorsInfoAccessor.setUsedSeconds(context, (long) sec);
          }
        } else if ("分类_520B".equals(name)) {
          DoorsInfoAccessor.setComment(context, value);
        } else if ("关键字集_520D".equals(name)) {
          List l = child.elements();
          if (l == null) {
            continue;
          }

          value = null;
          int m = l.size();
          for (int j = 0; j < m; ++j) {
            Element elem = (Element) l.get(j);
            if (elem == null) {
              continue;
            }

            String sName = elem.getName();
            String txt = elem.getText();

            if (!HtmlUtils.isNotEmpty(sName) || !HtmlUtils.isNotEmpty(txt)) {
              continue;
            }

            if ("关键字_520E".equals(sName)) {
              if (value != null) {
                txt = value + " " + txt;
              }
              value = txt;
            }
          }

          if (value != null) {
            DoorsInfoAccessor.setKeywords(context, value);
          }
        } else if ("公司名称_5213".equals(name)) {
          DoorsInfoAccessor.setSubject(context, value);
        } else if ("经理名称_5214".equals(name)) {
          DoorsInfoAccessor.setAuthor(context, value);
        } else if ("用户自定义元数据集_520F".equals(name)) {
          List l = child.elements();
          if (l == null) {
            continue;
          }

          int m = l.size();
          for (int j = 0; j < m; ++j) {
            Element elem = (Element) l.get(j);
            if (elem == null) {
              continue;
            }

            String sName = elem.getName();
            String txt = elem.getText();

            if (!HtmlUtils.isNotEmpty(sName) || !HtmlUtils.isNotEmpty(txt)) {
              continue;
            }

            if ("用户自定义元数据_5210".equals(sName)) {
              String attrName = elem.attributeValue("名称_5211");
              if (HtmlUtils.isNotEmpty(attrName)) {
                int type = ValueParser.indexOf(ExportConstants.PROPERTY_TYPES, elem.attributeValue("类型_5212"));
                if (type < 0 || type > 3) {
                  type = 0;
                }

                DoorsInfoAccessor.addCustomProperty(context, attrName, null,
                        PropertiesConstantsObj.TYPE_ARRAY[type], txt);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  public abstract void setPageMode(int k);

  /**
   * Buffers a non-empty run with the link row and revisions applied and advances position by its
   * length; empty text is skipped.
   */
  protected void appendTextRun(ESimpleAttributeSet attrs, String text) {
    if (HtmlUtils.isNotEmpty(text)) {
      applyAutoshape(attrs);
      applyRevisionsWithNote(attrs);

      borderBuilder.attributeHistory.addElement(attrs);
      borderBuilder.names.addElement(text);
      borderBuilder.index++;
      position += text.length();
    }
  }

  /**
   * Ends the buffered paragraph with a newline run and based style 0 and flushes it.
   */
  protected void finishBody() {
    styleManager.setBasedStyle(borderBuilder.baseAttributes, 0);
    appendTextRun(currentAttrs.copyAttributes(), TextConstants.newlineString);
    advanceSequence();
  }

  /**
   * Reads a paragraph's children. With inlineMode the paragraph's own properties apply and a
   * closing newline ends it before the row is flushed; without it, as for field code paragraphs,
   * the text joins the enclosing paragraph. Each child is read between pushAttributes and
   * popAttributes.
   */
  public void readElement(Element element, boolean inlineMode, int captionHeight) {
    try {
      List list = element.elements();
      if (list == null) {
        return;
      }

      if (inlineMode) {
        String attr = element.attributeValue("标识符_4169");
        if (docType == 34 && HtmlUtils.isNotEmpty(attr)) {
          if (columnIndexMap == null) {
            columnIndexMap = new HashMap<String, Integer>();
          }
          columnIndexMap.put(attr, captionHeight);
        }

        Element paragraph = element.element("段落属性_419B");
        if (paragraph != null) {
          applyStyleRef(paragraph);
        }
        // docType 32 paragraphs without a based style get style 0.
        if (docType == 32 && !AttributeUtil.hasAttribute(borderBuilder.baseAttributes, -307)) {
          styleManager.setBasedStyle(borderBuilder.baseAttributes, 0);
        }
      }

      int count = list.size();
      byte sentenceRead = 0;
      byte inRevision = 0;

      for (int i = 0; i < count; i++) {
        Element child = (Element) list.get(i);
        if (child == null) {
          continue;
        }

        pushAttributes();
        String name = child.getName();

        if ("段落属性_419B".equals(name)) {
          if (inRevision != 0) {
            paraAttrs = borderBuilder.baseAttributes.copyAttributes();
          }

          applyStyleRef(child);
          if (inRevision != 0) {
            applyRevisions(borderBuilder.baseAttributes);
          }
        } else if ("句_419D".equals(name)) {
          readBody(child);
          if (inlineMode) {
            lastSentenceAttrs = currentAttrs;
            sentenceRead = 1;
          }
        } else if ("域开始_419E".equals(name)) {
          beginField(child);
        } else if ("域代码_419F".equals(name)) {
          Element paragraph = child.element("段落_416B");
          if (paragraph != null) {
            readElement(paragraph, false, 0);
          } else {
            closeField();
          }

          applyTabLeader();
          closeCurrentItem();
        } else if ("域结束_41A0".equals(name)) {
          endField();
        } else if ("修订开始_421F".equals(name)) {
          readRevision(child, false);
          inRevision = 1;
        } else if ("修订结束_4223".equals(name)) {
          // A revision end that is the last child links the last sentence's attributes before the
          // revision is removed.
          if (i == count - 1) {
            applyRevisionsWithNote(lastSentenceAttrs);
          }

          removeRevision(child);
          inRevision = 0;
        }
        popAttributes();
      }

      if (inlineMode) {
        ESimpleAttributeSet attrs;
        // The closing newline takes the last sentence's attributes when a sentence was read.
        if (sentenceRead != 0) {
          attrs = lastSentenceAttrs;
        } else {
          attrs = currentAttrs.copyAttributes();
        }
        appendTextRun(attrs, TextConstants.newlineString);

        advanceSequence();
      }
    } catch (Exception e) {
      FcShapeLayout.logException(e);
    }
  }

  // Each story type starts its positions in its own range of the high bits.
  protected void setLevel(int level) {
    // Levels 0 to 4 start position at 0 or a multiple of 2^60 (1152921504606846976), 3 and 4 also
    // mark where note rows begin, and all set autoFit; levels 5 and 6 continue from flagBits and
    // clear autoFit. Other levels change nothing.
    switch (level) {
    case 0:
      mode = level;
      position = lastPos = 0L;
      break;
    case 1:
      mode = level;
      position = lastPos = 1152921504606846976L;
      break;
    case 2:
      mode = level;
      position = lastPos = 2305843009213693952L;
      break;
    case 3:
      mode = level;
      position = lastPos = 3458764513820540928L;
      defaultHeight = defaultRowHeight;
      break;
    case 4:
      mode = level;
      position = lastPos = 4611686018427387904L;
      defaultHeight = defaultRowHeight;
      break;
    case 5:
    case 6:
      mode = level;
      lastPos = position = flagBits;
      autoFit = false;
      return;
    default:
      return;
    }
    autoFit = true;
  }
}

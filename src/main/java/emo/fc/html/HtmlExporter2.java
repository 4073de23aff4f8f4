package emo.fc.html;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.ParagraphModel;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import text.chars.TextConstants;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.OutputFormat;
import emo.commonkit.font.FontInfo;
import emo.main.MainControl;
import emo.wp.model.TextUtils2;
import emo.wp.pastelink.PasteLinkHandler;
import java.io.File;
import java.util.Enumeration;
import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultCDATA;
import orge.dom4j.tree.DefaultIValue;
import emo.commonkit.font.FontUtil;
import emo.commonkit.BitFlags;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import app.layout.BorderUtil;
import app.layout.PageContainerView;
import emo.commonkit.FillPaintKit;
import emo.fc.f.writer.FieldChars;
import emo.interfacekit.table.TableSpanUtil;
import com.android.java.awt.Color;
import com.android.java.awt.Image;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.solid.PinYinInfo;
import app.util.StoragePaths;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.simpletext.model.ElementUtil;
import emo.wp.funcs.list.BNUtility;
import emo.commonobj.DCellAttr;
import emo.fc.image.BorderTypes;
import emo.interfacekit.table.TableUtils;
import app.doc.util.ShortTableSearch;
import orge.dom4j.Attribute;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import app.table.model.Table;
import emo.commonkit.Units;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Worksheet;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import java.text.Bidi;
import emo.commonkit.number.NumberUtil;
import app.table.model.TableCell;
import emo.doors.BasicRange;
import app.solid.SolidLinkUtils;
import app.solid.ViewZoomSetting;
import emo.doors.info.SheetOptions;
import emo.doors.info.DoorsInfoAccessor;
import emo.simpletext.model.Text;
import emo.wp.funcs.bookmark.Bookmark;
import java.util.List;

/**
 * 将文档内容导出为HTML格式。
 */
public class HtmlExporter2 {
    private int rowCount;
    private IntList rowMarks;
    private Vector<Float> floatPositions;
    private int columnCount;
    private boolean inTable;
    private Vector<Float> floatWidths;
    private boolean inParagraph;
    private ParagraphElement currentParagraph;
    private boolean inList;
    /** Set nowhere: the pieces' other name of headerFooterIds (which writeHeaderFile fills and the section styles read). */
    protected int[][] cellSpans;
    private boolean inHyperlink;
    private AttributeGenerator attrGenerator;
    private boolean escapeText;
    private boolean inFootnote;
    private boolean inHeaderArea;
    private boolean inFooterArea;
    private Vector<String> styleNames = new Vector<String>();
    private Element headElement;
    private String bookmarkPrefix;
    private boolean hasTitle;
    private boolean hasStyles;
    private Element bodyElement;
    private boolean pageBreakPending;
    private HyperLink hyperLink;
    private int listLevel;
    private boolean sectionBreakPending;
    private boolean inField;
    private int listIndex;
    private boolean firstParagraph;
    private boolean fieldCodeMode;
    protected ParagraphModel paragraphModel;
    private boolean lastWasBreak;
    private boolean fieldResultMode;
    protected boolean closed;
    private Element currentParent;
    private AttributeSet2 paragraphAttributes;
    private ParagraphElement lastParagraph;
    private boolean trackChanges;
    private int fieldDepth;
    private Vector<Long> sectionStarts;
    /** The field-mark cursor is colIndex (collectFields/collectRowRanges reset it, writeFieldRange advances it). */
    private int fieldIndex;
    private Vector<Long> sectionEnds;
    private ElementRecord currentField;
    private Vector<Long> pageBreaks;
    private Vector<Long> columnBreaks;
    private int footnoteIndex;
    private Vector<String> sectionNames;
    private boolean hasFootnotes;
    private IntList sectionMarks;
    private boolean hasEndnotes;
    private boolean hasSections;
    /** Never read; the endnote list sets endnoteAnchorPending (the back-link is written once per note). */
    private boolean inNote;
    private Vector<Long> bookmarkStarts = new Vector();
    /** Comments' presence flag under a second name; collectComments/checkMarkedOffsets set fieldHidden, which the run writers read. */
    private boolean hasComments;
    private Element htmlElement;
    private Vector<Long> bookmarkEnds = new Vector();
    private Vector<Long> commentStarts;
    private WPDocument document;
    private Vector<String> bookmarkNames;
    /** Comment ends are collected into bookmarkStarts2 (the comment writers' list); the paste-link writer's ends are linkSourceEnds. */
    private Vector<Long> commentEnds;
    private DoorsSheet mainSheet;
    /** The per-range bookmark lists are bookmarkStarts3/bookmarkEnds3/bookmarkNames2 (consumed as written) and breakPositions/fieldPositions2 (kept for splitting runs); initCommentLists creates those. */
    private Vector<Long> bookmarkStartQueue;
    /** The started-comment lists are bookmarkEnds4/attrCacheE, which the comment writers read; collectComments creates those. */
    private Vector<Long> commentStartQueue;
    /** The document's auxiliary sheet is table (set in exportDocument); the comment reader uses that. */
    private DoorsSheet sheet;
    private Vector<Long> bookmarkEndQueue;
    /** The comments awaiting their end anchor are bookmarkEnds2/attrCacheG, which the comment writers read; collectComments creates those. */
    private Vector<Long> commentEndQueue;
    private DoorsWorkbook workbook;
    private Vector<Long> writtenBookmarkStarts;
    /** Index list of bookmarkEnds2 under another name: attrCacheG. */
    private IntList commentEndMarks;
    private SpreadsheetBook book;
    private Vector<Long> writtenBookmarkEnds;
    /** The comment offsets the run writers read are sortedOffsets; collectComments fills that set. */
    private TreeSet<Long> commentOffsets;
    private Vector<String> bookmarkNameQueue;
    /** Index list of bookmarkEnds4 under another name: attrCacheE. */
    private IntList commentStartMarks;
    /** The export's ExportContext2 is fileHelper (set in exportDocument); the writers here use that. */
    private ExportContext2 writer;
    private Vector<String> fieldNames = new Vector<>();
    /** The pending comments' annotation indexes are attrCacheH, which the comment writers read; collectComments fills it. */
    private IntList commentIndexes;
    private String fileName;
    private Vector<String> commentAuthors;
    private String folderName;
    private HyperLink pendingHyperLink;
    private Vector<ShapeObject> comments;
    private FileOutputStream output;
    private boolean hasHyperlinks;
    private boolean commentsWritten;
    private FileOutputStream headerOutput;
    private boolean inHyperlinkText;
    private boolean commentOpen;
    private boolean hyperlinkClosed;
    private int commentCount;
    private OutputFormat outputFormat;
    private Hashtable<Long, Field> fieldsByOffset;
    /** The comment dates the writer reads are commentDates; collectComments fills it. */
    private ArrayList<Long> commentTimes;
    /** Never set; the endnote list is as long as endnoteCount (the endnotes the body collected). */
    private int elementCount;
    /** The range copy of the field marks is cellPositions/cellFirstValues/cellSecondValues; initTables creates those. */
    private Vector<Long> fieldOffsets;
    private HashMap<Integer, String> commentLabels;
    private IntList fieldStartMarks;
    private boolean labelsWritten;
    private Element styleElement;
    private IntList fieldEndMarks;
    private int tableDepth;
    private int rowIndex;
    private int fieldCount;
    private int cellIndex;
    private int fieldLevel;
    protected boolean fixedLayout;
    private int colorIndex;
    private ElementRecord defaultStyle;
    private Calendar calendar;
    private Vector<ElementRecord> fieldStack;
    private CellModel cellModel;
    private Vector<Long> fieldPositions = new Vector<>();
    private int columnIndex;
    /** The document's field marks are fieldMiddlePositions/middleFirstValues/middleSecondValues, which initTables fills. */
    private IntList fieldStartTypes;
    protected SharedAttrLib dataSource;
    private int nestingLevel;
    private IntList fieldEndTypes;
    private int indentLevel;
    private boolean inCell;
    private Vector<Long> paragraphStarts = new Vector<>();
    private String lastStyleName;
    private boolean inRow;
    private IntList paragraphMarks;
    private Vector<Long> footnotePositions;
    private CharBuffer textBuffer = new CharBuffer();
    private IntObjectMap fontCache = new IntObjectMap(24);
    private Vector<Element2> openElements = new Vector<>();
    private Vector<Element2> closedElements = new Vector<>();
    private Vector<String> styleQueue = new Vector<>();
    private Vector<Long> linkStarts = new Vector<>();
    private Vector<Long> linkEnds = new Vector<>();
    private Vector<Long> noteStarts = new Vector<>();
    private Vector<Long> noteEnds = new Vector<>();
    private Vector<String> linkTargets = new Vector<>();
    private Vector<String> noteIds = new Vector<>();
    private Vector<Long> breakPositions = new Vector<>();
    private IntList breakMarks = new IntList();
    private IntList breakTypes = new IntList();
    private Vector<ElementRecord> recordQueue = new Vector<>();
    private long lastPointer = -1L;
    /**
     * Charset.forName throws for an unsupported name, so constructing the exporter fails before
     * any output is opened.
     */
    private CharsetEncoder encoder = Charset.forName(TextConstants.fileEncoding).newEncoder();
    private long lastOffset = -1L;

    /**
     * 初始化书签记录向量，并按类型 63 收集起止位置与名称
     */
    private void initCommentLists() {
        bookmarkStarts = new Vector<>();
        bookmarkEnds = new Vector<>();
        bookmarkNames = new Vector<>();
        bookmarkStarts3 = new Vector<>();
        bookmarkEnds3 = new Vector<>();
        bookmarkNames2 = new Vector<>();
        breakPositions = new Vector<>();
        fieldPositions2 = new Vector<>();
        // Every call replaces all eight bookmark vectors, so earlier bookmark state is dropped.
        // The per-range copies (collectFieldsInRange fills them) start empty, and only the first three are filled here.
        collectBookmarks(63, bookmarkStarts, bookmarkEnds, bookmarkNames);
    }

    /**
     * 写入域的加载项数据
     */
    private void writeAddinData(Element ffData, Element2 node, long pos) {
        try {
            Field eleField = fieldsByOffset.get(pos); // 根据pos取出Field
            FieldHandler fieldHandler = (FieldHandler)document.getHandler(4);
            // No field recorded at pos, or no handler of type 4, means nothing is written.
            if (eleField == null || fieldHandler == null) return;
            String myData = fieldHandler.getAddinData(eleField);
            // Empty or missing add-in data writes no element.
            if (!HtmlUtils.isNotEmpty(myData)) return;

            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < myData.length(); i++) { // 逐字符转为hex
                char c = myData.charAt(i);
                // Each char is written as two hex parts: first the value, then bits 8 to 15. For
                // 'A' (0x41) these are "41" and "0" before padHex.
                strBuf.append(toTwoDigits(Integer.toHexString(c)));
                strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
            }
            // The element is added only after the whole hex string is built, so an exception while
            // reading the field adds nothing to ffData.
            addStyledElement(ffData, node.getAttributes(), false, false).addIFComment("[if gte mso 9]")
            .addElement("xml").addElement(new QName("data", fileHelper.namespace)).addText(strBuf.toString().toUpperCase(),false);
        } catch (Exception e) {
            // Failures are logged and the export goes on; the form-field writers below that
            // swallow exceptions do not log them.
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 收集批注，取出批注内容及位置
     */
    private void collectComments() {
        Object[] allObjects = table.getSingleRowObjectForFC(65);
        // With no objects, none of the comment fields are reset.
        if (allObjects == null) return;

        commentStarts = new Vector<>();
        bookmarkStarts2 = new Vector<>();
        comments = new Vector<>();
        attrCacheH = new IntList();
        sortedOffsets = new TreeSet<>();
        commentDates = new ArrayList<>();
        commentLabels = new HashMap<>();

        // Every stored comment position is clamped to the end offset of area 0.
        long endOffset = document.getAreaEndOffset(0L);

        for (int i = 0; i < allObjects.length; i++) {
            // Null slots are skipped, so comment indexes stay contiguous from 0 even when
            // allObjects has gaps.
            if (allObjects[i] == null) continue;
            ShapeObject shodeObj = (ShapeObject)allObjects[i];
            comments.addElement(shodeObj);
            int index = comments.size();
            attrCacheH.add(index - 1);
            Long date = shodeObj.getWpCommentTimeByPointer();
            commentDates.add(date);
            ShapeEditor editor = shodeObj.getDataByPointer();
            if (editor != null && editor instanceof TextObject) {
                TextObject textObject = (TextObject)editor;
                ComposeElement range = textObject.getRange();
                if (range != null) {
                    Object cellObject = table.getCellObjectForFC(range
                    .getStartParaRow(document), 1);
                    if (cellObject != null) { // 批注内容
                        String comment = ((Element2)cellObject).getText();
                        if (comment != null) {
                            // With no "[" in the text, indexOf returns -1, so the label starts at
                            // index 0.
                            int fromIndex = comment.indexOf("[") + 1;
                            // The label end is measured back from the text's end by two characters
                            // plus the digit count of the incremented commentCount. For a
                            // 10-character text with "[" at index 0 and commentCount becoming 3,
                            // toIndex is 10 - 2 - 1 = 7, so the label is substring(1, 7).
                            // commentCount rises for every comment with text, even when no label
                            // is stored.
                            int toIndex = comment.length() - 2
                            - Integer.toString(++commentCount).length();
                            // This range check keeps substring from throwing on short texts. A
                            // text that fails it just leaves this comment without a label.
                            if (fromIndex < toIndex && toIndex <= comment.length()) {
                                // The key is the comment's position in comments, the same value
                                // added to attrCacheH, not its index in allObjects.
                                commentLabels.put(index - 1, comment.substring(
                                fromIndex, toIndex));
                            }
                        }
                    }

                }
            }

            int commentStart = shodeObj.getWpCommentStart();
            long startPos = document.getPosition(commentStart); // 取得批注开始位置
            int commentEnd = shodeObj.getWpCommentEnd();
            long endPos = document.getPosition(commentEnd); // 取得批注结束位置

            // 边界检查和修正
            if (endPos >= startPos) {
                if (startPos < 0 || endPos > endOffset) {
                    if (startPos < 0) {
                        startPos = 0;
                    } else if (startPos > endOffset) {
                        endPos = endOffset;
                        startPos = endPos;
                    }

                    if (endPos < 0) {
                        endPos = 0;
                        startPos = endPos;
                    } else if (endPos > endOffset) {
                        endPos = endOffset;
                    }
                }

                commentStarts.addElement(startPos);
                bookmarkStarts2.addElement(endPos);
             } else {
                if (endPos < 0 || startPos > endOffset) {
                    if (endPos < 0) {
                        endPos = 0;
                    } else if (endPos > endOffset) {
                        endPos = endOffset;
                        startPos = endPos;
                    }
                    if (startPos < 0) {
                        endPos = 0;
                        startPos = endPos;
                    } else if (startPos > endOffset) {
                        startPos = endOffset;
                    }
                }
                commentStarts.addElement(endPos);
                bookmarkStarts2.addElement(startPos);
            }
            // sortedOffsets is a TreeSet, so positions come out sorted, and an offset shared by
            // several comments is kept once.
            sortedOffsets.add(startPos);
            sortedOffsets.add(endPos);

        }
        // The queues and fieldHidden are set only when at least one comment was found. If every
        // slot was null, the lists above exist but stay empty, and these fields keep their earlier
        // values.
        if (comments.size() > 0) {
            attrCacheE = new IntList();
            bookmarkEnds4 = new Vector<>();
            fieldHidden = true;
            bookmarkEnds2 = new Vector<>();
            attrCacheG = new IntList();
        }
    }

    private void writeCheckBoxField(Element ffData, Element2 node, long pos) {
        try {
            Field eleField = fieldsByOffset.get(pos);
            FormFieldHandler formhandler = (FormFieldHandler)document
            .getHandler(25);
            if (eleField == null || formhandler == null) return;
            StringBuffer strBuf = new StringBuffer();

            strBuf.append("FFFFFFFF");

            int n = 0;
            boolean isAuto = formhandler.isAuto(eleField);
            if (!isAuto) {
                // The start value depends only on isAuto. The enabled and calculate branches below
                // force bits 0x200 and 0x4000 either way, so those two bits never depend on this
                // choice.
                n = 0x665;
            } else {
                n = 0x265;
            }

            boolean isClick = formhandler.isEnabled(eleField);
            if (isClick) {
                n &= 0xFDFF;
            } else {
                n |= 0x200;
            }

            boolean isCalculate = formhandler.isCalculateOnExit(eleField);
            if (isCalculate) {
                n |= 0x4000;
            } else {
                n &= 0xBFFF;
            }
            String helpText = formhandler.getHelpText(eleField);
            // Bit 0x100 must agree with the help block written further down. That block is the
            // length-prefixed text when helpText is non-empty, and "0000" otherwise.
            if (HtmlUtils.isNotEmpty(helpText)) n |= 0x100;
            strBuf.append(toTwoDigits(Integer.toHexString(n)));
            strBuf.append(toTwoDigits(Integer.toHexString(n >> 8 & 255)));
            strBuf.append("0000");

            int size = formhandler.getExactlyValue(eleField);
            // The value is doubled before writing, so 10 becomes 20 (0x14).
            size *= 2;
            strBuf.append(toTwoDigits(Integer.toHexString(size)));
            strBuf.append(toTwoDigits(Integer.toHexString(size >> 8 & 255)));

            String strBookMark = formhandler.getFormBookmark(eleField);
            // A null bookmark name is written as length 0 with no characters.
            if (strBookMark == null) strBookMark = "";

            int length = strBookMark.length();
            // Lengths use the same two-part layout as characters, value then bits 8 to 15. A
            // 5-character name gives "5" and "0" before padHex.
            strBuf.append(toTwoDigits(Integer.toHexString(length)));
            strBuf.append(toTwoDigits(Integer.toHexString(length >> 8 & 255)));

            for (int i = 0; i < length; i++) {
                char c = strBookMark.charAt(i);
                strBuf.append(toTwoDigits(Integer.toHexString(c)));
                strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
            }

            strBuf.append("0000");

            boolean isCheked = formhandler.isChecked(eleField);
            int check = isCheked ? 1 : 0;
            // Only one hex part is written for the check state, 1 or 0, followed by fixed padding.
            strBuf.append(toTwoDigits(Integer.toHexString(check)));

            strBuf.append("000000");

            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");

            if (HtmlUtils.isNotEmpty(helpText)) {
                int len = helpText.length();
                strBuf.append(toTwoDigits(Integer.toHexString(len)));
                strBuf.append(toTwoDigits(Integer.toHexString(len >> 8 & 255)));
                for (int i = 0; i < len; i++) {
                    char c = helpText.charAt(i);
                    strBuf.append(toTwoDigits(Integer.toHexString(c)));
                    strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
                }
            } else {
                strBuf.append("0000");
            }
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");

            // Upper-cased because Integer.toHexString yields lower-case digits, while the fixed
            // literals are already upper case.
            addStyledElement(ffData, node.getAttributes(), false, false).addIFComment("[if gte mso 9]")
            .addElement("xml").addElement(new QName("data", fileHelper.namespace)).addText(strBuf.toString().toUpperCase(),false);
        } catch (Exception e) {
            // 出错则跳过
        }
    }

    private void initAllRecords() {
        // The bookmark vectors (type 63) are created and filled before collectPasteLinks runs. The
        // field tables (type 64) are created before collectComments runs.
        initCommentLists();
        collectPasteLinks();
        initTables();
        collectComments();
        checkColumns();
    }

    private void writeDropDownField(Element ffData, Element2 node, long pos) {
        try {
            Field eleField = fieldsByOffset.get(pos);
            FormFieldHandler formhandler = (FormFieldHandler)document
            .getHandler(25);
            if (eleField == null || formhandler == null) return;
            StringBuffer strBuf = new StringBuffer();

            strBuf.append("FFFFFFFF");

            int n;
            boolean isClick = formhandler.isEnabled(eleField);
            if (isClick) {
                // Both starting values already contain 0x4000, so only the clear at the else
                // branch below turns that bit off.
                n = 0xC000;
            } else {
                n = 0xC200;
            }

            boolean isCalculate = formhandler.isCalculateOnExit(eleField);
            if (isCalculate) {
                n |= 0x4000;
            } else {
                n &= 0xBFFF;
            }
            // The fill value goes into the low byte. For example, value 2 gives (2*4 + 130) & 255
            // = 138 (0x8A), which is OR'd into n. The mask keeps the added part within 0 to 255.
            n |= (formhandler.getDropDownFormFillingVal(eleField) * 4 + 130) & 255;

            String helpText = formhandler.getHelpText(eleField);
            // Set only when the length-prefixed help block below is written instead of "0000".
            if (HtmlUtils.isNotEmpty(helpText)) n |= 0x100;
            strBuf.append(toTwoDigits(Integer.toHexString(n)));
            strBuf.append(toTwoDigits(Integer.toHexString(n >> 8 & 255)));
            strBuf.append("0000");
            strBuf.append("0000");

            String strBookMark = formhandler.getFormBookmark(eleField);
            if (strBookMark == null) strBookMark = "";

            int length = strBookMark.length();
            strBuf.append(toTwoDigits(Integer.toHexString(length)));
            strBuf.append(toTwoDigits(Integer.toHexString(length >> 8 & 255)));

            for (int i = 0; i < length; i++) {
                char c = strBookMark.charAt(i);
                strBuf.append(toTwoDigits(Integer.toHexString(c)));
                strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
            }

            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");

            if (HtmlUtils.isNotEmpty(helpText)) {
                int len = helpText.length();
                strBuf.append(toTwoDigits(Integer.toHexString(len)));
                strBuf.append(toTwoDigits(Integer.toHexString(len >> 8 & 255)));
                for (int i = 0; i < len; i++) {
                    char c = helpText.charAt(i);
                    strBuf.append(toTwoDigits(Integer.toHexString(c)));
                    strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
                }
            } else {
                strBuf.append("0000");
            }
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");

            // 下拉项列表
            String[] items = formhandler.getDropDownItems(eleField);
            int count;
            if (items != null) {
                count = items.length;
            } else {
                count = 0;
            }
            strBuf.append("FFFF");
            // The item count is written as a single hex part followed by a literal "00", unlike
            // lengths, which get two parts.
            strBuf.append(toTwoDigits(Integer.toHexString(count)));
            strBuf.append("00");
            strBuf.append("0000");
            for (int i = 0; i < count; i++) {
                String item = items[i];
                if (item == null) {
                    // Null items become a single space and are written with length 1. Only empty
                    // strings take the "0000" branch.
                    item = " ";
                }
                int len = item.length();
                if (len > 0) {
                    strBuf.append(toTwoDigits(Integer.toHexString(len)));
                    strBuf.append(toTwoDigits(Integer.toHexString(len >> 8 & 255)));
                    for (int j = 0; j < len; j++) {
                        char c = item.charAt(j);
                        strBuf.append(toTwoDigits(Integer.toHexString(c)));
                        strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
                    }
                } else {
                    strBuf.append("0000");
                }
            }

            addStyledElement(ffData, node.getAttributes(), false, false).addIFComment("[if gte mso 9]")
            .addElement("xml").addElement(new QName("data", fileHelper.namespace)).addText(strBuf.toString().toUpperCase(),false);
        } catch (Exception e) {
            // 出错则跳过
        }
    }

    /**
     * 初始化域相关记录，并按类型 64 收集域位置
     */
    private void initTables() {
        fieldsByOffset = new Hashtable<>();
        cellPositions = new Vector<>();
        cellFirstValues = new IntList();
        cellSecondValues = new IntList();
        fieldMiddlePositions = new Vector<>();
        middleFirstValues = new IntList();
        middleSecondValues = new IntList();
        fieldStack = new Vector<>();
        // Every call replaces the field tables, so fieldsByOffset starts empty, and lookups by
        // offset return null until entries are added.
        addFieldPositions(fieldMiddlePositions, middleFirstValues, middleSecondValues, 64);
    }

    private void writeTextField(Element ffData, Element2 node, long pos) {
        try {
            Field eleField = fieldsByOffset.get(pos); // 取出当前对应的field
            FormFieldHandler handler = (FormFieldHandler)document
                    .getHandler(25);

            if (eleField == null || handler == null) return;

            StringBuffer strBuf = new StringBuffer();
            strBuf.append("FFFFFFFF");

            int n = 0;
            int formType = handler.getFormType(eleField); // 取出type
            // Types 1 to 5 select fixed starting values, and any other type starts at 256. The
            // same type value is also passed to getFormatText below.
            if (formType == 1) {
                n = 2048;
            } else if (formType == 2) {
                n = 4352;
            } else if (formType == 3) {
                n = 6912;
            } else if (formType == 4) {
                n = 8960;
            } else if (formType == 5) {
                n = 11008;
            } else {
                n = 256;
            }
            boolean isClick = handler.isEnabled(eleField);
            if (isClick) {
                n &= 0xFDFF;
            } else {
                n |= 0x200;
            }
            boolean isCalculate = handler.isCalculateOnExit(eleField);
            if (isCalculate) {
                n |= 0x4000;
            } else {
                n &= 0xBFFF;
            }

            String helpText = handler.getHelpText(eleField);
            // Same rule as the other form fields: this bit and the help block below must agree.
            if (HtmlUtils.isNotEmpty(helpText)) n |= 0x100;
            strBuf.append(toTwoDigits(Integer.toHexString(n)));
            strBuf.append(toTwoDigits(Integer.toHexString(n >> 8 & 255)));

            int size = handler.getMaxLen(eleField); // 最大长度
            // This must run before the 0x7FFF cap. Otherwise Integer.MAX_VALUE would be written as
            // 0x7FFF instead of 0.
            if (size == Integer.MAX_VALUE) size = 0;
            if (size > 0x7FFF) size = 0x7FFF; // 超过最大值
            if (size < 0) size = 0;
            strBuf.append(toTwoDigits(Integer.toHexString(size)));
            strBuf.append(toTwoDigits(Integer.toHexString(size >> 8 & 255)));

            strBuf.append("0000");

            String strBookMark = handler.getFormBookmark(eleField); // 书签
            if (strBookMark == null) strBookMark = "";
            int length = strBookMark.length();
            strBuf.append(toTwoDigits(Integer.toHexString(length)));
            strBuf.append(toTwoDigits(Integer.toHexString(length >> 8 & 255)));

            for (int i = 0; i < length; i++) {
                char c = strBookMark.charAt(i);
                strBuf.append(toTwoDigits(Integer.toHexString(c)));
                strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
            }

            strBuf.append("0000");

            String defaultText = handler.getDefaultText(eleField); // 默认文本
            // A null default text is written as length 0 with no characters.
            if (defaultText == null) defaultText = "";
            int defaultLength = defaultText.length();
            strBuf.append(toTwoDigits(Integer.toHexString(defaultLength)));
            strBuf.append(toTwoDigits(Integer.toHexString(defaultLength >> 8 & 255)));

            for (int i = 0; i < defaultLength; i++) {
                char c = defaultText.charAt(i);
                strBuf.append(toTwoDigits(Integer.toHexString(c)));
                strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
            }
            strBuf.append("0000");

            int size2 = handler.getTextFormFormat(eleField);
            // The type and the format value choose this string. Its length and characters use the
            // same two-part encoding as above.
            String strDefault = BookmarkSupport.formatTextFormat(formType, size2, false);
            int formatLength = strDefault.length();
            strBuf.append(toTwoDigits(Integer.toHexString(formatLength)));
            strBuf.append(toTwoDigits(Integer.toHexString(formatLength >> 8 & 255)));

            for (int i = 0; i < formatLength; i++){
                char c = strDefault.charAt(i);
                strBuf.append(toTwoDigits(Integer.toHexString(c)));
                strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
            }

            strBuf.append("0000");
            strBuf.append("0000");

            strBuf.append("0000");

            if (HtmlUtils.isNotEmpty(helpText)) {
                int size3 = helpText.length();
                strBuf.append(toTwoDigits(Integer.toHexString(size3)));
                strBuf.append(toTwoDigits(Integer.toHexString(size3 >> 8 & 255)));
                for (int i = 0; i < size3; i++) {
                    char c = helpText.charAt(i);
                    strBuf.append(toTwoDigits(Integer.toHexString(c)));
                    strBuf.append(toTwoDigits(Integer.toHexString(c >> 8 & 255)));
                }
            } else {
                strBuf.append("0000");
            }

            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");

            addStyledElement(ffData, node.getAttributes(), false, false).addIFComment("[if gte mso 9]")
                    .addElement("xml").addElement(new QName("data", fileHelper.namespace)).addText(strBuf.toString().toUpperCase(),false);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * 写入头部
     */
    private void writeHeader() {
        // The writer is initialized at most once and then reused; each call opens "header.htm" on
        // it.
        if (!fileHelper.initialized) {
            fileHelper.init();
        }
        fileHelper.openFile("header.htm");
    }

    /** The field ids of the document's marks are middleSecondValues; collectFields reads that. */
    private IntList fieldAttrs;

    private int exportState;

    protected int[][] headerFooterIds;

    private boolean started;

    private boolean inBookmark;

    private boolean inComment;

    /** The paste-link flag the range writer reads is bookmarkTracking; collectPasteLinks sets that. */
    private boolean hasPasteLinks;

    /** The link starts the range writer reads are bookmarkPositions; collectPasteLinks fills that. */
    private Vector<Long> linkSourceStarts;

    private Vector<Long> linkSourceEnds;

    /** The link names writeLinkField reads are authorNames; collectPasteLinks fills that. */
    private Vector<String> linkNames;

    /** The link kinds writeLinkField reads are bufferX; collectPasteLinks fills that. */
    private IntList linkKinds;

    /** Same flag as fieldHidden (comments left to write); checkMarkedOffsets clears fieldHidden. */
    private boolean hasMarkedOffsets;

    /** The exported document is document (set in exportDocument); the readers use that. */
    private WPDocument wpDocument;

    /** Header/footer rows 102/103 live in the document's system sheet, sysSheet (set in exportDocument). */
    private DoorsSheet headerFooterSheet;

    private Vector<Long> pendingOffsets;

    /** Rows 19, 101 and 104/105 live in sysSheet and row 86 in the auxiliary sheet table (both set in exportDocument); the readers use those. */
    private DoorsSheet docSheet;

    private IntList attrList;

    /** Same set as sortedOffsets (comment offsets); checkMarkedOffsets reads sortedOffsets. */
    private TreeSet<Long> markedOffsets;

    private IntList styleList;

    /** The export's ExportContext2 is fileHelper (set in exportDocument); the head writers use that. */
    private ExportContext2 htmlWriter;

    private IntList levelList;

    /** The field-marks flag writeTextRun reads is fieldActive; collectFields sets that. */
    private boolean hasRangeFields;

    private ArrayList<Long> offsetList;

    /** Set nowhere now: piece .2's name of noteType (writeHeaderFile's 3 = the header/footer pass, read as noteType). */
    private int exportMode;

    /** The range copy collectFields fills is cellPositions/cellFirstValues/cellSecondValues, which writeFieldRange reads. */
    private Vector<Long> rangeFieldOffsets;

    private ExportContext docInfo;

    private IntList rangeFieldTypes;

    /** Never read; checkColumns sets fixedLayout2, which writeElement tests before writing anchored objects. */
    private boolean hasColumnData;

    private IntList rangeFieldAttrs;

    private int fontCount;

    /** The open-field depth is depth (writeFieldRange pushes, closeField pops); writeFieldCode reads that. */
    private int fieldStackSize;

    protected boolean exportSeparate;

    private int sectionCount;

    private boolean hasHeader;

    /** The filelist.xml path is computed into bookmarkPrefix; writeHead reads that. */
    private String fileListName;

    private boolean hasFooter;

    /** The field codes of the document's marks are middleFirstValues; collectFields reads that. */
    private IntList fieldTypes;

    private Vector<Element2> extraElements = new Vector<>();

    private Vector<Long> startOffsets = new Vector<>();

    private Vector<Long> endOffsets = new Vector<>();

    private Vector<String> startNames = new Vector<>();

    private Vector<String> endNames = new Vector<>();

    /**
     * Writes the field code for the innermost open field, the top of fieldStack. Index 126 writes
     * a MACROBUTTON and 124 a FORMCHECKBOX with hex data. Other indexes, an empty stack or empty
     * values write nothing. Any exception is swallowed, so a partly built element may remain.
     */
    private void writeFieldCode(Element element) {
        try {
            int stackSize = this.depth;
            if (stackSize > 0) {
                ElementRecord field = fieldStack.elementAt(stackSize - 1);
                this.currentField = field;
                if (field.index == 126 && field.values.size() > 0) {
                    // 写MACROBUTTON emptymacro
                    StringBuffer buffer = new StringBuffer();
                    int size = this.currentField.values.size();
                    for (int i = 0; i < size; i++) {
                        buffer
                            .append(this.currentField.values
                                .elementAt(i));
                    }
                    String text = "MACROBUTTON emptymacro "
                        + buffer.toString();
                    // Non-breaking spaces in the values become en spaces (U+2002) in the code
                    // text.
                    text = text.replace('\u00a0', '\u2002');
                    // Only the first run of the field supplies the character formatting.
                    Element fieldElement = this.addStyledElement(element
                        .addIFComment("[if supportFields]"),
                        this.currentField.runs
                            .elementAt(0), false, false);
                    this.writeFieldBegin(fieldElement);
                    fieldElement.addText(text);
                }
                else if (this.currentField.index == 124
                    && this.currentField.values.size() > 0) {
                    // 写FORMCHECKBOX
                    Element fieldElement = addStyledElement(
                        element.addIFComment("[if supportFields]"),
                        currentField.runs.elementAt(0), false, false);
                    writeFieldBegin(fieldElement);
                    fieldElement.addText("FORMCHECKBOX");
                    Element dataElement = addStyledElement(
                        element,
                        currentField.runs
                            .elementAt(0), false, false);
                    dataElement = dataElement
                        .addIFComment("[if gte mso 9]");
                    dataElement = dataElement.addElement("xml");
                    dataElement = dataElement
                        .addElement(new QName("data", fileHelper.namespace));
                    float fontSize = styleHelper.getFontSize(currentField.runs
                        .elementAt(0), layout.paraAttributes);
                    if (fontSize > 0) {
                        // Bytes 8 and 9 take the font size in half points, low byte first: 10.5 pt
                        // gives 21, so byte 8 is 0x15 and byte 9 is 0. The array is shared static
                        // state, so when the size is not positive these two bytes keep whatever an
                        // earlier call wrote.
                        SlideConstants.flagBytes[8] = (byte) (fontSize * 2);
                        SlideConstants.flagBytes[9] = (byte) ((int) (fontSize * 2) >>> 8);
                    }
                    // 设置是否被选中
                    if (currentField.values.elementAt(0).charAt(0) == '\uf052') {
                        // Byte 14 is written in both branches so that the shared array never
                        // carries over the previous checkbox's value.
                        SlideConstants.flagBytes[14] = 1;
                    }
                    else {
                        SlideConstants.flagBytes[14] = 0;
                    }
                    StringBuffer hex = new StringBuffer();
                    int length = SlideConstants.flagBytes.length;
                    for (int i = 0; i < length; i++) {
                        // Every byte of the shared array is appended as hex in index order, so the
                        // data text always covers the array's full length.
                        hex.append(toTwoDigits(Integer
                                .toHexString(SlideConstants.flagBytes[i])));
                    }
                    // 在这里写16进制数据
                    dataElement.addText(hex.toString().toUpperCase(), false);
                }
            }
        }
        catch (Exception e) {
        }
    }

    // 收集元素
    private void collectFields(long start, long end) {
        // With no field offsets the method returns before any reset, so range state from an
        // earlier call stays.
        if (this.fieldMiddlePositions == null) {
            return;
        }
        int size = this.fieldMiddlePositions.size();
        this.fieldActive = false;
        this.cellPositions.clear();
        this.cellFirstValues.clear();
        this.cellSecondValues.clear();
        this.colIndex = 0;
        this.depth = 0;
        this.fieldStack.clear();
        for (int i = 0; i < size; i++) {
            long offset = this.fieldMiddlePositions.elementAt(i).longValue();
            // The range is half-open, so an offset equal to end is excluded.
            if (offset >= start && offset < end) {
                this.cellPositions.addElement(offset);
                this.cellFirstValues.add(this.middleFirstValues
                        .get(i));
                this.cellSecondValues.add(this.middleSecondValues
                        .get(i));
            }
        }
        // fieldActive is set only when at least three offsets fall in the range; with fewer it
        // stays false although the lists still hold them.
        if (this.cellPositions.size() >= 3) {
            this.fieldActive = true;
        }
    }

    /**
     * Writes every font in the document's font table, in enumeration order.
     */
    private void writeFonts() {
        Enumeration<FontInfo> fonts = this.layout.fonts.elements();
        // 导出每个字体
        while (fonts.hasMoreElements()) {
            FontInfo font = fonts.nextElement();
            this.addFontFace(font);
        }
    }

    private void collectPasteLinks() {
        try {
            Vector ranges = ((PasteLinkHandler) this.document
                    .getHandler(1))
                    .getLinkRanges();
            int size = ranges.size();
            if (size <= 0) {
                return;
            }

            this.bookmarkPositions = new Vector<>(size);
            this.linkSourceEnds = new Vector<>(size);
            this.linkStarts = new Vector<>(size);
            this.linkEnds = new Vector<>(size);
            this.authorNames = new Vector<>(size);
            this.bufferX = new IntList(size);
            int bookmarkCount = this.bookmarkNames.size();
            int linkNumber = 1;
            for (int m = 0; m < size; m++) {
                // Each range holds five values: link start and end, source start and end, then the
                // link kind. Entries of another length, empty or inverted ranges, and negative
                // starts are skipped.
                long[] range = (long[]) ranges.elementAt(m);
                if (range == null) {
                    // A null entry ends collection at once, and bookmarkTracking is left unchanged
                    // even if earlier links were stored.
                    return;
                }
                if (range.length != 5) {
                    continue;
                }
                if (range[1] <= range[0] || range[3] <= range[2]) {
                    continue;
                }
                if (range[0] <= -1 || range[2] <= -1) {
                    continue;
                }
                // nextNumber is the next number to try for this link's name. After a clash it is
                // bumped and the bookmark scan restarts. With bookmarks OLE_LINK1 and OLE_LINK2
                // already present, the first link is named OLE_LINK3 and linkNumber moves on to 4.
                int nextNumber = linkNumber + 1;
                String name = "OLE_LINK".concat(String.valueOf(linkNumber));
                // bookmarkCount is read once before the loop. When the document had no bookmarks,
                // names are appended here without a clash check; they stay distinct because
                // linkNumber only grows.
                if (bookmarkCount == 0) {
                    this.bookmarkStarts.addElement(range[0]);
                    this.bookmarkEnds.addElement(range[1]);
                    this.bookmarkNames.addElement(name);
                }
                else {
                    int count = this.bookmarkNames.size();
                    for (int s = 0; s < count; s++) {
                        if (name
                            .equalsIgnoreCase(this.bookmarkNames
                                .elementAt(s))) {
                            name = "OLE_LINK".concat(String.valueOf(nextNumber));
                            // Setting s to -1 lets the loop increment land on 0, so the renamed
                            // candidate is checked against every bookmark again.
                            s = -1;
                            nextNumber += 1;
                        }
                        else if (s == count - 1) {
                            this.bookmarkStarts.addElement(range[0]);
                            this.bookmarkEnds.addElement(range[1]);
                            this.bookmarkNames.addElement(name);
                        }
                    }
                }
                this.linkStarts.addElement(range[0]);
                this.linkEnds
                    .addElement(range[1]);
                this.bookmarkPositions.addElement(range[2]);
                this.linkSourceEnds.addElement(range[3]);
                this.bufferX.add((int) range[4]);
                this.authorNames.addElement(name);
                linkNumber = nextNumber;
            }
            if (this.linkStarts.size() > 0) {
                this.bookmarkTracking = true;
            }
        }
        catch (Exception e) {
            // Any failure clears the flag; lists built so far are not cleared.
            this.bookmarkTracking = false;
            FcShapeLayout.logException(e);
        }
    }

    private void writeHeaderFooter(ComposeElement source, Element parent, int number, String kind,
        String idPrefix) throws Exception {
        // A null part writes nothing and leaves the field state from the previous call.
        if (source == null) {
            return;
        }
        DefaultIValue style = new DefaultIValue();
        long start = source.getStartOffset(this.document);
        long end = source.getEndOffset(this.document);
        // Fields are collected for this part's own offset range before it is written, so only
        // marks inside it are seen.
        this.collectFields(start, end);
        Element div = parent.addElement("DIV");
        style.addAttribute("mso-element", kind);
        div
            .add(new CompoundAttribute("style", style));
        // The id is the prefix plus the number, so "eh" and 1 give "eh1".
        div.addAttribute("id", idPrefix.concat(Integer
                .toString(number)));
        this.writeSection(div, source, 0);
    }

    private void checkColumns() {
        // The flag is only set here and never cleared, so it stays true across later calls.
        if (this.table.getColumnCount(86) > 0) {
            this.fixedLayout2 = true;
        }
    }

    private void writeHead(Element element) throws Exception {
        this.headElement = element.addElement("head");
        this.writeMeta(this.headElement);
        Element fileList = this.headElement.addElement("link");
        fileList.addAttribute("rel", "File-List");
        fileList.addAttribute("href", "./" + this.bookmarkPrefix);

        String name = this.fileName;
        // fileName must contain a dot. Without one, lastIndexOf returns -1 and substring throws.
        // "report.htm" gives links to report.files/editdata.mso and report.files/oledata.mso.
        String baseName = name.substring(0, name.lastIndexOf("."));
        Element editData = this.headElement.addElement("link");
        editData.addAttribute("rel", "Edit-Time-Data");
        editData.addAttribute("href", "./" + baseName
                .concat(".files/editdata.mso"));
        Element current = this.headElement.addElement("link");
        current.addAttribute("rel", "OLE-Object-Data");
        current.addAttribute("href", "./" + baseName
                .concat(".files/oledata.mso"));
        this.fileHelper.writeStyleLinks(this.headElement);
        current = this.headElement.addIFComment("[if !mso]");
        current = current.addElement("STYLE");
        current.addText("V\\:*{behavior:url(#default#VML);}");
        current.addText("O\\:*{behavior:url(#default#VML);}");
        current.addText("W\\:*{behavior:url(#default#VML);}");
        current.addText(".shape{behavior:url(#default#VML);}");
        current = this.headElement
            .addIFComment("[if gte mso 9]");
        current = current.addElement("xml");
        this.fileHelper.writeOfficeSettings(current);
        this.fileHelper.writeWordSettings(current);
        current = this.headElement
            .addIFComment("[if gte mso 9]");
        current = current.addElement("xml");
        current = current
            .addElement(new QName("WordDocument", this.fileHelper.namespace));
        this.writeViewSettings(current);
        this.writeHead();
        this.writeHeadEnd();
        // The comment style block and script are added only when there is at least one comment.
        if (this.comments != null && this.comments.size() > 0) {
            // 注释代码
            Branch branch = this.headElement.addIFElement("[if !supportAnnotations]",
                    (short) 15);
            Element element1 = branch.addElement("STYLE");
            element1.addAttribute("id", "dynCom");
            element1.addAttribute("type", "text/css");
            element1 = branch.addElement("script");
            element1.addAttribute("language", "JavaScript");
            element1 = element1.addIFComment("");
            element1
                .add(new DefaultCDATA(
                        "\n function msoCommentShow(anchor_id, com_id)\n{\n if(msoBrowserCheck()) \n        {\n       c = document.all(com_id);\n       if (null != c)\n            {\n         a = document.all(anchor_id);\n           var cw = c.offsetWidth;\n           var ch = c.offsetHeight;\n          var aw = a.offsetWidth;\n           var ah = a.offsetHeight;\n          var x  = a.offsetLeft;\n            var y  = a.offsetTop;\n           var el = a;\n           while (el.tagName != \"BODY\")\n               {\n             el = el.offsetParent;\n             x = x + el.offsetLeft;\n               y = y + el.offsetTop;\n             }\n         var bw = document.body.clientWidth;\n           var bh = document.body.clientHeight;\n          var bsl = document.body.scrollLeft;\n           var bst = document.body.scrollTop;\n           if (x + cw + ah / 2 > bw + bsl && x + aw - ah / 2 - cw >= bsl ) \n               { c.style.left = x + aw - ah / 2 - cw; }\n          else \n               { c.style.left = x + ah / 2; }\n           if (y + ch + ah / 2 > bh + bst && y + ah / 2 - ch >= bst ) \n               { c.style.top = y + ah / 2 - ch; }\n            else \n               { c.style.top = y + ah / 2; }\n         c.style.visibility = \"visible\";\n}  }   }\n function msoCommentHide(com_id) \n{\n   if(msoBrowserCheck())\n     {\n     c = document.all(com_id);\n       if (null != c)\n        {\n     c.style.visibility = \"hidden\";\n      c.style.left = -1000;\n       c.style.top = -1000;\n      } } \n}\n function msoBrowserCheck()\n{ ms = navigator.appVersion.indexOf(\"MSIE\");\n   vers = navigator.appVersion.substring(ms + 5, ms + 6);\n   ie4 = (ms > 0) && (parseInt(vers) >= 4);\n   return ie4;\n}\n if (msoBrowserCheck())\n{\n   document.styleSheets.dynCom.addRule(\".msocomanchor\",\"background: infobackground\");\n   document.styleSheets.dynCom.addRule(\".msocomoff\",\"display: none\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top: -1000\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left: -1000\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n}//"));
        }
    }

    /**
     * The head's last entry: the document's title, or the file name without its extension when
     * the document has none - what the filtered exporter HtmlExporter writes into its head.
     */
    private void writeHeadEnd() {
        String title = DoorsInfoAccessor.getTitle(this.workbook);
        if (!HtmlUtils.isNotEmpty(title)) {
            title = this.fileName;
            int dot = title.lastIndexOf('.');
            if (dot != -1) {
                title = title.substring(0, dot);
            }
        }
        this.headElement.addElement("title").addText(title, false);
    }

    private void collectRange(long start, long end) {
        // In EIO conversion, field marks are not collected and fieldActive is cleared. Table
        // rows are collected in both cases.
        if (MainControl.forEIOConvert) {
            this.fieldActive = false;
        }
        else {
            this.collectFieldsInRange(start, end);
        }
        this.collectRowRanges(start, end);
    }

    private void writeMeta(Element element) throws Exception {
        Element contentType = element.addElement("meta");
        contentType.addAttribute("http-equiv", "Content-Type");
        contentType.addAttribute("content", TextConstants.htmlContentType, false);
        Element progId = element.addElement("meta");
        progId.addAttribute("name", "ProgId");
        progId.addAttribute("content", "Word.Document", false);
        Element generator = element.addElement("meta");
        generator.addAttribute("name", "Generator");
        generator.addAttribute("content", "Microsoft Word 10", false);
        Element originator = element.addElement("meta");
        originator.addAttribute("name", "Originator");
        originator.addAttribute("content", "Microsoft Word 10", false);
    }

    private void checkMarkedOffsets() {
        // This only clears the flag; a non-empty set leaves it as it was.
        if (this.sortedOffsets.size() == 0) {
            this.fieldHidden = false;
        }
    }

    private void writeHeaderFile() throws Exception {
        // State from the body export is reset before this separate document is built, and
        // noteType is 3 (the header/footer pass) for everything written after this, until
        // exportDocument sets it back to 0 for the body.
        this.resetState();
        this.noteType = 3;
        Document document = DocumentHelper.createDocument();
        Element html = document.addElement("html");
        this.fileHelper.declareNamespaces(html);
        Element head = html.addElement("head");
        this.writeMeta(head);
        Element mainFile = head.addElement("link");
        mainFile.addAttribute("id", "Main-File");
        mainFile.addAttribute("rel", "Main-File");
        mainFile.addAttribute("href", "../".concat(this.fileName));
        // Both calls use the same offset bounds, so field marks and table rows cover one range.
        this.collectFieldsInRange(1152921504606846976L, 3458764513820540928L);
        this.collectRowRanges(1152921504606846976L, 3458764513820540928L);
        Element body = html.addElement("body");
        Object[] headers = this.sysSheet.getSingleRowObjectForFC(102);
        Object[] footers = this.sysSheet.getSingleRowObjectForFC(103);
        this.headerFooterIds = new int[this.sectionCount][6];
        ComposeElement source = null;
        int evenHeaderNo = 1;
        int headerNo = 1;
        int evenFooterNo = 1;
        int footerNo = 1;
        int firstHeaderNo = 1;
        int firstFooterNo = 1;
        // 每节依次有偶数页、奇数页、首页三组页眉页脚
        for (int section = 0; section < this.sectionCount; section++) {
            // Slots per section are 0 odd header, 1 odd footer, 2 even header, 3 even footer, 4
            // first-page header and 5 first-page footer. A zero slot means no number was assigned.
            int[][] ids = this.headerFooterIds;
            if (ids[section] == null) {
                ids[section] = new int[6];
            }
            // headers and footers hold three entries per section: section*3 for even pages, +1 for
            // odd pages, +2 for the first page. Section 2's first-page header is at index 8.
            int evenIndex = section * 3;
            if (evenIndex < headers.length) {
                source = (ComposeElement) headers[evenIndex];
                // Section 0 is written only when its part has content; later sections are written
                // whenever an element exists.
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.document, 102, evenIndex)) {
                    this.headerFooterIds[section][2] = evenHeaderNo;
                    this.writeHeaderFooter(source, body, evenHeaderNo, "header", "eh");
                    evenHeaderNo++;
                }
            }
            // A later section with no element of its own reuses the last number written, pointing
            // at an earlier section's div. If section 0 writes eh1 and section 1 has none, section
            // 1's slot 2 gets 1.
            if (section != 0 && source == null && evenHeaderNo > 1) {
                this.headerFooterIds[section][2] = evenHeaderNo - 1;
            }
            int oddIndex = evenIndex + 1;
            if (oddIndex < headers.length) {
                source = (ComposeElement) headers[oddIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.document, 102, oddIndex)) {
                    this.headerFooterIds[section][0] = headerNo;
                    this.writeHeaderFooter(source, body, headerNo, "header", "h");
                    headerNo++;
                }
            }
            if (section != 0 && source == null && headerNo > 1) {
                this.headerFooterIds[section][0] = headerNo - 1;
            }
            if (evenIndex < footers.length) {
                source = (ComposeElement) footers[evenIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.document, 103, evenIndex)) {
                    this.headerFooterIds[section][3] = evenFooterNo;
                    this.writeHeaderFooter(source, body, evenFooterNo, "footer", "ef");
                    evenFooterNo++;
                }
            }
            if (section != 0 && source == null && evenFooterNo > 1) {
                this.headerFooterIds[section][3] = evenFooterNo - 1;
            }
            if (oddIndex < footers.length) {
                source = (ComposeElement) footers[oddIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.document, 103, oddIndex)) {
                    this.headerFooterIds[section][1] = footerNo;
                    footerNo++;
                    this.writeHeaderFooter(source, body, footerNo - 1, "footer", "f");
                }
            }
            if (section != 0 && source == null && footerNo > 1) {
                this.headerFooterIds[section][1] = footerNo - 1;
            }
            int firstIndex = evenIndex + 2;
            if (firstIndex < headers.length) {
                source = (ComposeElement) headers[firstIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.document, 102, firstIndex)) {
                    this.headerFooterIds[section][4] = firstHeaderNo;
                    this.writeHeaderFooter(source, body, firstHeaderNo, "header", "fh");
                    firstHeaderNo++;
                }
            }
            if (section != 0 && source == null && firstHeaderNo > 1) {
                this.headerFooterIds[section][4] = firstHeaderNo - 1;
            }
            if (firstIndex < footers.length) {
                source = (ComposeElement) footers[firstIndex];
                if (section != 0 && source != null
                    || section == 0 && !TextUtils2.isEmptyElement(this.document, 103, firstIndex)) {
                    this.headerFooterIds[section][5] = firstFooterNo;
                    firstFooterNo++;
                    this.writeHeaderFooter(source, body, firstFooterNo - 1, "footer", "ff");
                }
            }
            if (section != 0 && source == null && firstFooterNo > 1) {
                this.headerFooterIds[section][5] = firstFooterNo - 1;
            }
        }
        try {
            // The file is always named header.htm in the writer's output directory (made and listed
            // by writeHeader); write errors are logged, not thrown.
            writeHeader();
            this.headerOutput = new FileOutputStream(new File(this.fileHelper.outputDir + File.separator + "header.htm"));
            HTMLWriter writer = new HTMLWriter(this.headerOutput, this.outputFormat);
            writer.write(document);
            writer.dispose();
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private VmlShapeWriter backgroundWriter;

    private boolean autoNumbering;

    private HyperLink cachedHyperLink;

    private boolean boldOpen;

    private boolean commentPending;

    private boolean hasPendingBreak;

    private boolean inHeading;

    private boolean inTextBox;

    /** Set while the text of a VML text box is written (VmlShapeWriter's text box content). */
    protected void setTextBoxMode(boolean on) {
        inTextBox = on;
    }

    private AttributeSet2 currentAttributes;

    private boolean bookmarkTracking;

    private Vector<Long> bookmarkPositions;

    /** The document's bookmark starts are bookmarkStarts (initCommentLists); collectFieldsInRange reads that. */
    private Vector<Long> fieldStarts;

    private DoorsSheet table;

    private WPStyleManager styleHelper;

    private ExportContext2 fileHelper;

    private IntList extraValues;

    private String baseAddress;

    private boolean appendMode;

    private boolean skipNextBreak;

    private boolean anchorSuppressed;

    private int columnLimit;

    private int noteType;

    private ExportContext layout;

    private int colIndex;

    private int depth;

    private int footnoteCount;

    private int endnoteCount;

    /** The document's bookmark ends are bookmarkEnds (initCommentLists); collectFieldsInRange reads that. */
    private Vector<Long> fieldEnds;

    private IntObjectMap styleCache = new IntObjectMap(24);

    private Vector<Element2> footnotes = new Vector<>();

    private Vector<Element2> endnotes = new Vector<>();

    private IntList spanStyles = new IntList();

    private IntList spanStyleIndexes = new IntList();

    /**
     * Routes one text segment. Inside a field, the innermost field's level and type decide whether
     * the text is written, buffered or dropped. Outside fields, text the style marks as
     * field-hidden is dropped.
     */
    private void addTextRun(Element html, Element2 run, long startPosition, String segment) throws Exception {
        if (depth > 0) {
            // inside a field: the text goes to the field's code or result depending on field part and type
            currentField = fieldStack.elementAt(depth - 1);
            long fieldStart = currentField.startTime;
            if (!BookmarkSupport.isFieldCode(currentField.index)
                    && !BookmarkSupport.isFieldResultCode(currentField.index)) {
                int level = currentField.level;
                // For fields that are neither supported nor simple, text outside level 20 is
                // suppressed. With trackChanges, level 19 text still gets its bookmark starts and
                // ends over startPosition to startPosition + segment length.
                if (level != 20) {
                    if (level == 19 && trackChanges) {
                        writeBookmarkStarts(html, startPosition);
                        writeBookmarkEnds(html, startPosition + segment.length());
                    }
                    return;
                }
                int type = currentField.index;
                // Types 124 and 126 buffer the result text and its attributes in two lists at the
                // same index instead of writing them.
                if (type == 124 || type == 126) {
                    currentField.values.add(segment);
                    currentField.runs.add(run.getAttributes());
                    return;
                }
            } else {
                int level = currentField.level;
                if (level == 19) {
                    if (!BookmarkSupport.isTextField(currentField.index)) {
                        int type = currentField.index;
                        if (type == 92) {
                            // "FILENAMEPATH" is 12 characters, so index + 12 points just past it.
                            // Any text before the keyword is dropped: "FILENAMEPATH \x" becomes
                            // "FileName \p \x".
                            int index = segment.toUpperCase().indexOf("FILENAMEPATH");
                            if (index >= 0) {
                                index += 12;
                                segment = "FileName \\p" + segment.substring(index);
                            }
                            writeSegment(html, run, startPosition, segment);
                            return;
                        }
                        if (type == 86) {
                            // Everything from the \l switch onward is cut off. If what follows
                            // starts with a quote, its first three characters are skipped and the
                            // rest is appended: `X \l "a" b` becomes "X b".
                            int index = segment.toLowerCase().indexOf("\\l");
                            if (index >= 0) {
                                String s = segment.substring(index + 2).trim();
                                segment = segment.substring(0, index);
                                if (s.startsWith("\"")) {
                                    segment = segment.concat(s.substring(3).trim());
                                }
                            }
                            if (segment.length() <= 0) {
                                return;
                            }
                            writeSegment(html, run, startPosition, segment);
                            return;
                        }
                        // In appendMode, type 66 instruction text is collected into the field text
                        // instead of being written.
                        if (appendMode && type == 66) {
                            currentField.text = currentField.text.concat(segment);
                            return;
                        }
                        writeSegment(html, run, startPosition, segment);
                        int typeAfter = currentField.index;
                        // Only types 71 and 73 continue past here, so their segment also reaches
                        // the final writeSegment call.
                        if (typeAfter != 71 && typeAfter != 73) {
                            return;
                        }
                    } else if (startPosition == fieldStart + 1L && segment.length() > 0) {
                        // the first word of the instruction is written, the rest is kept as field text
                        String code = BitFlags.normalizeFieldCode(segment);
                        if (code.length() > 0) {
                            // Only the first word of the instruction is written, and the
                            // remainder, starting with its space, goes to the field text: "DATE x"
                            // writes "DATE" and keeps " x". With no space after the first character
                            // (k <= 0), only that character is written: "TIME" writes "T" and
                            // keeps "IME".
                            int k = code.indexOf(" ");
                            String rest;
                            if (k > 0) {
                                writeSegment(html, run, startPosition, code.substring(0, k));
                                rest = code.substring(k);
                            } else {
                                writeSegment(html, run, startPosition, code.substring(0, 1));
                                rest = code.substring(1);
                            }
                            currentField.text = currentField.text.concat(rest);
                        }
                        return;
                    }
                    // Instruction text not at the first position after the field start is
                    // accumulated, not written.
                    currentField.text = currentField.text.concat(segment);
                    return;
                }
                // Text outside levels 19 and 20 is dropped for supported or simple fields.
                if (level != 20) {
                    return;
                }
                int type = currentField.index;
                if (type == 132 || type == 133) {
                    return;
                }
            }
        } else if (styleHelper.isFieldHidden(run.getAttributes())) {
            return;
        }
        writeSegment(html, run, startPosition, segment);
    }

    /**
     * Returns the new a element, or html unchanged inside a level 19 field or on failure.
     * hyperlinkEnabled is set only on success. While it is set, writeBookmarks and
     * writeNoteReference skip their own a elements.
     */
    private Element addHyperlink(Element html) {
        try {
            if (depth > 0 && fieldStack.elementAt(depth - 1).level == 19) {
                return html;
            }
            HyperLink hl = hyperLink;
            String title = "";
            String href;
            if (hl != null) {
                String address = hl.getRelativeAddress(baseAddress);
                // A null relative address becomes a single space so the string checks below never
                // see null.
                if (address == null) {
                    address = " ";
                }
                String tipText = hyperLink.getTipText();
                if (tipText != null && tipText.length() > 0) {
                    title = tipText;
                }
                int nx = hyperLink.getHyperlinkIndex();
                // Index 0 or 2 with an address starting with "#" and containing no "." is handled
                // as index 1.
                if (nx == 0 || nx == 2) {
                    String ad = hyperLink.getHyperlinkAddress();
                    if (ad.startsWith("#") && ad.indexOf(".") < 0) {
                        nx = 1;
                    }
                }
                if (nx == 1) {
                    int k = hyperLink.getHyperlinkType();
                    if (k == 1) {
                        String name = hyperLink.getWPBookmartName();
                        // A null bookmark name with WP type 0 yields "#_Top".
                        address = "#" + (name == null && hyperLink.getWPType() == 0 ? "_Top" : name);
                    } else if (k != 0 && k != 2) {
                        address = "# ";
                    } else {
                        address = "#" + address;
                    }
                } else if (nx == 3) {
                    if (address.toLowerCase().indexOf("mailto:") < 0) {
                        address = "mailto:".concat(address);
                    }
                } else {
                    String add = address.toLowerCase();
                    if ((add.indexOf('/') >= 0 || add.indexOf('\\') >= 0) && !add.startsWith("http:")
                            && !add.startsWith("https:") && !add.startsWith("javascript")) {
                        address = address.replaceAll(" ", "%20");
                        if (!address.startsWith(".") && !address.toLowerCase().startsWith("ftp:")) {
                            address = "file:///".concat(address);
                        }
                    }
                }
                if (address != null && address.length() != 0) {
                    href = address;
                } else {
                    href = " ";
                }
            } else {
                // With no link, href stays empty and no href attribute is added.
                href = "";
            }
            Element h = html.addElement("a");
            if (href.length() > 0) {
                h.addAttribute("href", href);
            }
            if (title.length() > 0) {
                h.addAttribute("title", title);
            }
            layout.hyperlinkEnabled = true;
            return h;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            layout.hyperlinkEnabled = false;
            return html;
        }
    }

    /**
     * Returns null when there is no autoshape (-2), when the layout type is not 6, or on any
     * exception. Rotation blocks the link for types 0, 8 and 24 only when noteType is 0 or 3, and
     * for types 15 and 27 always. Type 1 needs no rotation and wrap type 3.
     */
    private HyperLink getShapeHyperLink(AttributeSet2 a) {
        try {
            int shapeIndex = styleHelper.getAutoshape(a);
            if (shapeIndex != -2) {
                ShapeObject shape = (ShapeObject) table.getCellObjectForFC(49, shapeIndex);
                // only in-line shapes carry their link into the text
                if (shape != null && shape.getLayoutType() == 6) {
                    int kind = shape.getObjectType();
                    switch (kind) {
                        case 0:
                        case 8:
                        case 24:
                            if (shape.getRotateAngle() != 0.0F && (noteType == 0 || noteType == 3)) {
                                return null;
                            }
                            return (HyperLink) shape.getHyperLinkByPointer();
                        case 1:
                            if (shape.getRotateAngle() == 0.0F && FcShapeLayout.getConvertType(shape) == 3) {
                                return (HyperLink) shape.getHyperLinkByPointer();
                            }
                            return null;
                        case 2:
                            return (HyperLink) shape.getHyperLinkByPointer();
                        case 7:
                        case 18:
                        case 21:
                        case 22:
                        case 28:
                            return null;
                        case 15:
                        case 27:
                            if (shape.getRotateAngle() != 0.0F) {
                                return null;
                            }
                            return (HyperLink) shape.getHyperLinkByPointer();
                        default:
                            return (HyperLink) shape.getHyperLinkByPointer();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void writeBookmarks(Element endpoint, long position) {
        int index = 0;
        try {
            while (index < bookmarkStarts.size()) {
                long start = bookmarkStarts.elementAt(index).longValue();
                long end = bookmarkEnds.elementAt(index).longValue();
                if (start == position && !layout.hyperlinkEnabled && !anchorSuppressed) {
                    endpoint.addElement("a").addAttribute("name", bookmarkNames.elementAt(index));
                    if (start == end) {
                        // A zero-length bookmark (start == end) is done once its anchor is
                        // written. It is removed from all three parallel vectors, and index is not
                        // advanced because the next entry has shifted into this slot.
                        bookmarkNames.removeElementAt(index);
                        bookmarkStarts.removeElementAt(index);
                        bookmarkEnds.removeElementAt(index);
                        continue;
                    }
                }
                index++;
            }
        } catch (Exception e) {
        }
    }

    private boolean isInFieldResult() {
        // The assignment to currentField is a side effect. The result is true when the innermost
        // field is a result field and either it is the only open field or some outer field is at
        // level 20.
        if (depth > 0 && BookmarkSupport.isFieldCode((currentField = fieldStack.elementAt(depth - 1)).index)) {
            if (depth == 1) {
                return true;
            }
            for (int i = 0; i < depth - 1; i++) {
                if (fieldStack.elementAt(i).level == 20) {
                    return true;
                }
            }
        }
        return false;
    }

    private Element writeRangeText(Element endpoint, Element html, Element2 run, long startPosition, String segment)
            throws Exception {
        if (bookmarkTracking) {
            for (int i = 0, to = linkSourceEnds.size(); i < to; i++) {
                if (startPosition == linkSourceEnds.elementAt(i).longValue()) {
                    // The break right after removeElementAt stops the loop before the cached bound
                    // can run past the shrunk vector. At most one link end and one link start
                    // position are handled per call.
                    linkSourceEnds.removeElementAt(i);
                    writeLinkField(html, run, i, 1);
                    break;
                }
            }
            for (int i = 0, to = bookmarkPositions.size(); i < to; i++) {
                if (startPosition == bookmarkPositions.elementAt(i).longValue()) {
                    if (trackChanges) {
                        removeOleLinks(startPosition);
                    }
                    bookmarkPositions.removeElementAt(i);
                    writeLinkField(html, run, i, 0);
                    break;
                }
            }
        }
        return writeTextRun(endpoint, html, run, startPosition, segment);
    }

    /**
     * "5" becomes "05" and "123" becomes "23". An empty string is returned unchanged.
     */
    private String toTwoDigits(String s) {
        try {
            int kk = s.length();
            if (kk == 1)
                return "0" + s;
            else if (kk > 2)
                return s.substring(kk - 2);
            else
                return s;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return s;
        }
    }

    private Element addStyledElement(Element html, AttributeSet2 attributes, boolean eastAsian, boolean forceStyle) {
        // Without attribute -307, styleId stays 0 and no class attribute is written.
        boolean hasBasedStyle = AttributeUtil.hasAttribute(attributes, -307, document);
        int styleId = 0;
        int basedStyle;
        if (hasBasedStyle) {
            basedStyle = styleHelper.getBasedStyle(attributes);
            layout.baseStyleAttributes = (AttributeSet2) styleCache.get(basedStyle);
            // Each based style's attribute set is built once and then served from styleCache.
            if (layout.baseStyleAttributes == null) {
                layout.baseStyleAttributes = new ESimpleAttributeSet(styleHelper.getStyle(basedStyle));
                styleCache.put(basedStyle, layout.baseStyleAttributes);
            }
            styleId = styleHelper.getStyleID(styleHelper.getStyle(basedStyle));
        } else {
            basedStyle = 0;
        }
        Element element = layout.addStyleElement(html, styleId);
        if (styleId > 0 && styleId != 87 && styleId != 88 && styleId != 95 && styleId != 97 && styleId != 98
                && styleId != 99 && styleId != 100 && styleId != 102 && styleId != 103 && styleId != 104) {
            // Style 85 gets no class while a hyperlink is open.
            if (!layout.hyperlinkEnabled || styleId != 85) {
                element.addAttribute("class", (String) layout.styleNames.get(basedStyle));
            }
        }
        return writeRunProperties(element, attributes, eastAsian, forceStyle);
    }

    private void writeMarkersOnly(Element html, Element2 run, long position) {
        writeCommentAnchors(html, position);
        writeCommentRangeStart(html, position, position);
        writeCommentRangeEnd(addStyledElement(html, run.getAttributes(), false, false), position);
        // Pending entries are moved to the closed lists in order, then cleared, so each one is
        // closed exactly once.
        int size = bookmarkEnds4.size();
        for (int i = 0; i < size; i++) {
            bookmarkEnds2.addElement(bookmarkEnds4.get(i));
            attrCacheG.add(attrCacheE.get(i));
        }
        bookmarkEnds4.clear();
        attrCacheE.clear();
        checkMarkedOffsets();
    }

    private void writeNoteReference(Element html, Element2 run, String text, long position, boolean footnote) {
        try {
            int length = text.length();
            AttributeSet2 attributes = run.getAttributes();
            int noteTextType = styleHelper.getNoteTextType(attributes);
            int count = BookmarkSupport.getNoteRunLength(document, noteTextType, position, length, footnote);
            Element current = html;
            // Each pass takes the count characters returned by getNoteRefLength. The loop stops
            // when count is 0 or exceeds the remaining length, and any leftover text is not
            // written. Each pass nests inside the element created by the previous one.
            for (; length > 0 && count > 0 && count <= length; length -= count,
                    count = BookmarkSupport.getNoteRunLength(document, noteTextType, position, length, footnote)) {
                if (noteType == 0) {
                    Element2 note;
                    if (footnote) {
                        note = document.getFootNote(position);
                    } else {
                        note = document.getEndNote(position);
                    }
                    if (note != null) {
                        DefaultIValue value = new DefaultIValue();
                        // While a hyperlink is open or anchors are suppressed, a SPAN is used
                        // instead of a nested a element.
                        if (!layout.hyperlinkEnabled && !anchorSuppressed) {
                            current = current.addElement("a");
                        } else {
                            current = current.addElement("SPAN");
                        }
                        String name;
                        if (footnote) {
                            footnotes.addElement(note);
                            // Counters are incremented before use, so the first footnote gets
                            // ftn1, #_ftn1 and _ftnref1. Entry i of footnotes or endnotes is the
                            // note numbered i + 1.
                            footnoteCount++;
                            value.addAttribute("mso-footnote-id", "ftn" + footnoteCount);
                            current.add(new CompoundAttribute("style", value));
                            current.addAttribute("href", "#_ftn" + footnoteCount);
                            name = "_ftnref" + footnoteCount;
                        } else {
                            endnotes.addElement(note);
                            endnoteCount++;
                            value.addAttribute("mso-endnote-id", "edn" + endnoteCount);
                            current.add(new CompoundAttribute("style", value));
                            current.addAttribute("href", "#_edn" + endnoteCount);
                            name = "_ednref" + endnoteCount;
                        }
                        current.addAttribute("name", name);
                        current.addAttribute("title", "");
                    }
                }
                boolean farEast = AttributeUtil.hasAttribute(attributes, -58, document)
                        ? styleHelper.isFarEastScript(attributes)
                        : FontUtil.isFarEastDefault();
                boolean eastAsian = FontUtil.isAsianChar(text.charAt(0), farEast);
                current = addStyledElement(current, attributes, eastAsian, false);
                // Note text type 1 writes the mark as "[mark]", inside a block shown only where
                // footnotes are unsupported.
                if (noteTextType == 1) {
                    String mark = getNoteNumberText(position, footnote);
                    Element span = current.addElement("SPAN");
                    DefaultIValue value = new DefaultIValue();
                    value.addAttribute("mso-special-character", "footnote");
                    span.add(new CompoundAttribute("style", value));
                    current = span.addIFElement("[if !supportFootnotes]", (short) 15);
                    current.addText("[" + mark + "]");
                } else {
                    writeTextRun(current, run, position, text.substring(0, count), eastAsian);
                }
                // Advances past the characters just consumed so the next note lookup uses the next
                // reference position.
                position += (long) count;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes a field form inside [if supportFields] and a plain fallback inside [if
     * !supportFields]. An empty segment throws at charAt(0), and the catch logs it, leaving
     * whatever was already added.
     */
    private void writeCompositeText(Element endpoint, AttributeSet2 runAttributes, String segment, int kind) {
        try {
            String upperChars = segment;
            Element container = addStyledElement(endpoint.addIFComment("[if supportFields]"), runAttributes, false,
                    false);
            writeFieldBegin(container);
            String fontFamily;
            if (kind == 0) {
                // enclosed character
                StringBuffer sb = new StringBuffer();
                String circle = styleHelper.getCircle(runAttributes);
                container.addText("eq \\o\\ac(", false);
                Element ee = container.addElement("SPAN");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("font-family", styleHelper.getAsiaNameForFC(runAttributes, layout.paraAttributes));
                // Style 2 raises the symbol 2pt down and scales it up. Style 1 instead shrinks the
                // inner text: 10pt with circle size 1.5 gives 15pt or about 6.67pt respectively.
                if (styleHelper.getCircledCharStyle(runAttributes) == 2) {
                    value.addAttribute("mso-text-raise", Float.toString(-2.0F) + "pt");
                    value.addAttribute("font-size", Float.toString(styleHelper.getFontSize(runAttributes, layout.paraAttributes)
                            * styleHelper.getCircleSize(runAttributes)) + "pt");
                }
                value.setQuoteStrategy(2);
                ee.add(new CompoundAttribute("style", value));
                ee.addText(circle, false);
                if (styleHelper.getCircledCharStyle(runAttributes) == 1) {
                    container = container.addElement("SPAN");
                    DefaultIValue sizeValue = new DefaultIValue();
                    sizeValue.addAttribute("font-size", Float.toString(styleHelper.getFontSize(runAttributes, layout.paraAttributes)
                            / styleHelper.getCircleSize(runAttributes)) + "pt");
                    sizeValue.setQuoteStrategy(2);
                    container.add(new CompoundAttribute("style", sizeValue));
                }
                container.addText(sb.append(",").append(segment).append(")").toString(), false);
                boolean east = AttributeUtil.hasAttribute(runAttributes, -58, document)
                        ? styleHelper.isFarEastScript(runAttributes)
                        : FontUtil.isFarEastDefault();
                Element fallback = addStyledElement(endpoint, runAttributes,
                        FontUtil.isAsianChar(segment.charAt(0), east), false)
                        .addIFElement("[if !supportFields]", (short) 15);
                if (styleHelper.getCircledCharStyle(runAttributes) == 1) {
                    fallback = fallback.addElement("SPAN");
                    DefaultIValue sizeValue = new DefaultIValue();
                    sizeValue.addAttribute("font-size", Float.toString(styleHelper.getFontSize(runAttributes, layout.paraAttributes)
                            / styleHelper.getCircleSize(runAttributes)) + "pt");
                    sizeValue.setQuoteStrategy(2);
                    fallback.add(new CompoundAttribute("style", sizeValue));
                }
                fallback.addText(segment, false);
                fontFamily = null;
            } else if (kind == 1) {
                // combined characters: upper and lower line
                int spec = (int) styleHelper.getUnitedCharAboveLength(runAttributes);
                String lowerChars;
                // When spec is outside 1 to length - 1, the whole segment is the upper line and
                // the lower line is an ideographic space.
                if (spec < segment.length() && spec > 0) {
                    upperChars = segment.substring(0, spec);
                    lowerChars = segment.substring(spec);
                } else {
                    lowerChars = "\u3000";
                }
                float size = styleHelper.getUnitedCharFontSize(runAttributes);
                int r = (int) size;
                StringBuffer sb = new StringBuffer().append("eq \\o(\\s\\up ").append(r).append("(").append(upperChars)
                        .append("),\\s\\do ").append(r % 3 == 0 ? r / 3 : r / 3 + 1).append("(").append(lowerChars)
                        .append(")").append(")");
                Element ee = container.addElement("SPAN");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("font-size", Float.toString(size) + "pt");
                fontFamily = styleHelper.getUnitedAsiaFontName(runAttributes);
                // The Latin font is used when the first upper character is not Asian. The fallback
                // for kind 1 reuses this fontFamily.
                if (!FontUtil.isAsianChar(upperChars.charAt(0))) {
                    fontFamily = styleHelper.getUnitedLatinFontName(runAttributes);
                }
                value.addAttribute("font-family", fontFamily);
                layout.addUsedFont(fontFamily);
                // A zoom of 0.5 gives "50%", and 1.0 writes no width.
                int quota = (int) (styleHelper.getUnitedCharZoom(runAttributes) * 100.0F);
                if (quota != 100) {
                    value.addAttribute("mso-font-width", Integer.toString(quota) + "%");
                }
                value.setQuoteStrategy(2);
                ee.add(new CompoundAttribute("style", value));
                ee.addText(sb.toString(), false);
            } else {
                fontFamily = null;
            }
            writeFieldEnd(addStyledElement(endpoint.addIFComment("[if supportFields]"), runAttributes, false, false));
            if (kind == 1) {
                Element fallback = endpoint.addIFElement("[if !supportFields]", (short) 15);
                boolean east = AttributeUtil.hasAttribute(runAttributes, -58, document)
                        ? styleHelper.isFarEastScript(runAttributes)
                        : FontUtil.isFarEastDefault();
                Element ee = addStyledElement(fallback, runAttributes, FontUtil.isAsianChar(segment.charAt(0), east),
                        false).addElement("SPAN");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("font-size", Float.toString(styleHelper.getUnitedCharFontSize(runAttributes)) + "pt");
                value.addAttribute("font-family", fontFamily);
                value.setQuoteStrategy(2);
                ee.add(new CompoundAttribute("style", value));
                ee.addText(segment, false);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeObject(Element htmlParent, ShapeObject shape) {
        try {
            boolean isNote = false;
            VmlShapeWriter writer;
            // noteType 5 gets a fresh inline writer on every call. Otherwise one backgroundWriter
            // is kept and re-pointed through setSource. The source is 8 with sections and 2
            // otherwise.
            if (noteType == 5) {
                writer = new VmlShapeWriter(hasSections ? 8 : 2, fileHelper, this);
                writer.inline = true;
            } else {
                if (null == backgroundWriter)
                    backgroundWriter = new VmlShapeWriter(hasSections ? 8 : 2, fileHelper, this);
                else
                    backgroundWriter.setSource(hasSections ? 8 : 2, fileHelper, this);
                writer = backgroundWriter;
                isNote = noteType == 1 || noteType == 2 || noteType == 7;
            }
            writer.writeObject(htmlParent, shape, isNote);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

	/** Never filled; the footnote list reads footnotes (what the body's note anchors collect). */

	private Vector<Element2> footnoteElements = new Vector<Element2>();

	private boolean forceSpanBookmarks;

	private boolean hasTextBeforeBreak;

	private boolean followingBookmark;

	private Element bodyElement2;

	private IntList attrCacheH;

	private IntList attrCacheE;

	private Vector<String> authorNames;

	private IntList bufferX;

	private ElementRecord lastField;

	private Vector<String> bookmarks = new Vector<String>();

	/** The open-field stack is fieldStack (writeFieldRange pushes with depth); writeRefField reads that. */
	private Vector<ElementRecord> fields_Fieldstack;

	private Vector<ElementRecord> field_fields = new Vector<ElementRecord>();

	private Vector<Long> exportedShapes;

	private Vector<Long> offsets;

	private Vector<Long> bookmarkStarts3;

	private Vector<Long> bookmarkEnds3;

	private Vector<String> bookmarkNames2;

	private Vector<Long> fieldPositions2;

	/** Never filled; the comment list writer and the reset use comments, which collectComments fills (one field in the pieces). */
	private Vector<ShapeObject> annotations;

	/** Same flag as bookmarkTracking; writeLinkField clears that once every link end is written. */
	private boolean hasPendingEnds;

	private boolean isEndnoteSection;

	private String backgroundValue;

	private int margin;

	private void writeBookmarkStarts(Element element, long pos) {
		try {
			long key, pos2;

			// The index advances only when nothing is removed, since removeElementAt shifts the
			// next entry to i.
			for (int i = 0; i < bookmarkStarts3.size();) {
				key = bookmarkStarts3.elementAt(i);
				pos2 = bookmarkEnds3.elementAt(i);
				if (key == pos) {

					if (!layout.spanBookmarks && !forceSpanBookmarks) {
						Element spanElement = element.addElement("a"); //$NON-NLS-1$
						spanElement.addAttribute("name", bookmarkNames2.elementAt(i)); //$NON-NLS-1$	
					} else {
						Element spanElement = element.addElement("SPAN"); //$NON-NLS-1$
						DefaultIValue prop = new DefaultIValue();
						prop.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i)); //$NON-NLS-1$
						CompoundAttribute attr = new CompoundAttribute("style", prop); //$NON-NLS-1$
						spanElement.add(attr);
					}


					// An empty bookmark (start equals end) is fully written by the marker above,
					// so it is removed now rather than waiting for writeBookmarkEnds.
					if (key == pos2) {
						bookmarkNames2.removeElementAt(i);
						bookmarkStarts3.removeElementAt(i);
						bookmarkEnds3.removeElementAt(i);
						continue;
					}
				}
				i++;
			}

			// With no bookmarks left, trackChanges is cleared and writeTextRun stops splitting
			// text.
			if (bookmarkEnds3.size() == 0) {
				trackChanges = false;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * While bookmarks are open, text is split at break and field positions so each piece can carry
	 * the bookmark spans covering it. A null split result becomes an empty list, and any result
	 * under two entries gets the whole text appended.
	 */
	private void writeTextRun(Element element, Element2 element2,
			long writtenStart, String text) throws Exception {
		if (trackChanges) {
			linkTargets = BookmarkSupport.splitFieldRanges(text,
					writtenStart, writtenStart + text.length(),
					breakPositions, fieldPositions2);
			if (linkTargets == null) {
				linkTargets = new Vector<String>();
			}
			if (linkTargets.size() < 2) {
				linkTargets.addElement(text);
			}
			writeSegments(element, element2, writtenStart);
			// linkTargets is shared state and must be emptied before the next run.
			linkTargets.clear();
		} else {
			writeElement(element, element2, writtenStart, text);
		}
	}

	/**
	 * Empty bookmarks follow the spanBookmarks setting, while non-empty ones always close with a
	 * SPAN marker. Written entries are removed, so i advances only on a miss.
	 */
	private void writeBookmarkEnds(Element element, long pos) {
		try {
			long pos1, pos2;
			for (int i = 0; i < bookmarkEnds3.size();) {
				pos1 = bookmarkStarts3.elementAt(i);
				pos2 = bookmarkEnds3.elementAt(i);
				if (pos2 == pos) {
					if (pos1 == pos2) {
						if (!layout.spanBookmarks && !forceSpanBookmarks) {
							Element spanElement = element.addElement("a"); //$NON-NLS-1$
							spanElement.addAttribute("name", bookmarkNames2.elementAt(i)); //$NON-NLS-1$
						} else {
							Element spanElement = element.addElement("SPAN"); //$NON-NLS-1$
							DefaultIValue prop = new DefaultIValue();
							prop.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i)); //$NON-NLS-1$
							CompoundAttribute attr = new CompoundAttribute(
									"style", prop); //$NON-NLS-1$
							spanElement.add(attr);
						}
					} else {
						Element spanElement = element.addElement("SPAN"); //$NON-NLS-1$
						DefaultIValue prop = new DefaultIValue();
						prop.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i)); //$NON-NLS-1$
						CompoundAttribute attr = new CompoundAttribute("style", prop); //$NON-NLS-1$
						spanElement.add(attr);
					}
					bookmarkNames2.removeElementAt(i);
					bookmarkStarts3.removeElementAt(i);
					bookmarkEnds3.removeElementAt(i);
				} else {
					i++;
				}
			}
			if (bookmarkEnds3.size() == 0) {
				trackChanges = false;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writePageStyle(Element2 element2) {
		Element pageElement = bodyElement2.addSpeicalElement("@page", (short) 20);

		DefaultIValue docProperty = new DefaultIValue(true);
		layout.writePageStyle(element2, docProperty);

		// Avoids an empty style on the @page rule.
		if (docProperty.size() > 0) {
			docProperty.setQuoteStrategy(2);
			CompoundAttribute attr = new CompoundAttribute("style", docProperty);
			pageElement.add(attr);
		}
	}

	/**
	 * Closes bookmarks ending at writtenStart before opening those starting there, so one closing
	 * and one opening at the same offset come out in that order. Then every bookmark spanning the
	 * whole segment nests one more SPAN, and the innermost is returned for the text.
	 */
	private Element wrapBookmarkSpans(Element element, long writtenStart, long writtenEnd) {
		try {
			writeBookmarkEnds(element, writtenStart);
			writeBookmarkStarts(element, writtenStart);
			long pos1, pos2;
			Element spanElement;

			for (int i = 0; i < bookmarkEnds3.size();) {
				pos1 = bookmarkStarts3.elementAt(i);
				pos2 = bookmarkEnds3.elementAt(i);
				if (pos2 > pos1 && pos1 <= writtenStart
						&& pos2 >= writtenEnd) {
					spanElement = element.addElement("SPAN");
					DefaultIValue prop = new DefaultIValue();
					prop
							.addAttribute("mso-bookmark", bookmarkNames2
									.elementAt(i));
					CompoundAttribute attr = new CompoundAttribute("style",
							prop);
					spanElement.add(attr);
					// A bookmark ending at lastOffset is recorded in bookmarks and dropped. The
					// index stays put because removal shifts the next entry into place.
					if (pos2 == lastOffset) {
						bookmarks.add(bookmarkNames2.elementAt(i));
						bookmarkNames2.removeElementAt(i);
						bookmarkStarts3.removeElementAt(i);
						bookmarkEnds3.removeElementAt(i);
					} else {
						i++;
					}
					// Later matches nest inside this span. Example: bookmarks 10..50 and 0..80
					// around segment 20..30 give two nested SPANs.
					element = spanElement;
				} else {
					i++;
				}
			}
			if (bookmarkEnds3.size() == 0) {
				trackChanges = false;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
		return element;
	}

	/**
	 * Reads the record at the top of the field stack, which is depth entries deep.
	 */
	private void writeRefField(Element element) {
		try {
			int index = depth;
			String refName;
			int pos;
			if (index > 0) {
				ElementRecord ef = fieldStack.elementAt(index - 1);
				if (ef.index == 71 || ef.index == 73) {
					String text = ef.text.trim();
					if (text.toUpperCase().startsWith("PAGEREF")) { //$NON-NLS-1$
						// The name runs from after the keyword to the first backslash, with quotes
						// stripped. Example: REF "Intro" \h gives Intro.
						refName = text.substring(7);
					} else if (text.toUpperCase().startsWith("REF")) { //$NON-NLS-1$
						refName = text.substring(3);
					} else {
						ef.text = ""; //$NON-NLS-1$
						return;
					}
					pos = refName.indexOf("\\"); //$NON-NLS-1$
					// With no backslash after the name, nothing is written, but the code text is
					// still cleared below.
					if (pos > 0) {
						refName = refName.substring(0, pos).trim();
						if (refName.startsWith("\"")) {//$NON-NLS-1$
							refName = refName.substring(1);
						}
						if (refName.endsWith("\"")) {//$NON-NLS-1$
							refName = refName.substring(0, refName.length() - 1);
						}
						if (refName.length() > 0) {
							element = element.addIFComment("[if gte mso 9]")//$NON-NLS-1$
									.addElement("xml").addElement(//$NON-NLS-1$
											new QName("data", fileHelper.namespace));//$NON-NLS-1$
							// hex data: fixed header, name length, name as two-byte chars, terminator
							StringBuffer sb = new StringBuffer();
							int size = FieldChars.DATAFIELD_HEADER.length;
							for (int i = 0; i < size; i++) {
								text = Integer.toHexString(FieldChars.DATAFIELD_HEADER[i]);
								sb.append(toTwoDigits(text));
							}
							size = refName.length();
							// The length byte counts the name plus its terminator, so Intro gives
							// 06 followed by 000000.
							sb.append(toTwoDigits(Integer.toHexString(size + 1)));
							sb.append("000000");//$NON-NLS-1$
							for (int i = 0; i < size; i++) {
								text = Integer.toHexString(refName.charAt(i));
								sb.append(toTwoDigits(text));
								sb.append("00");//$NON-NLS-1$
							}
							sb.append("0000");//$NON-NLS-1$
							element.addText(sb.toString().toUpperCase(), false);
						}
					}
				}
				// Cleared on every path once depth is positive, so the same field code is never
				// handled twice.
				ef.text = "";//$NON-NLS-1$
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * The main range is collected before sections are written. Note ranges are collected only when
	 * notes exist.
	 */
	private void writeBody(Element element) throws Exception {
		Element bodyElement = element.addElement("body"); //$NON-NLS-1$
		writeDocumentStyle(bodyElement);
		collectFieldsInRange(0L, 1152921504606846976L);
		collectRowRanges(0L, 1152921504606846976L);
		writeSections(bodyElement);
		if (footnoteCount > 0) {
			collectRowRanges(3458764513820540928L, 4611686018427387904L);
			collectFieldsInRange(3458764513820540928L, 4611686018427387904L);
			// Under forEIOConvert, notes and comments go under the field bodyElement, not the body
			// created here.
			writeFootnoteList(MainControl.forEIOConvert?this.bodyElement:bodyElement);
		}
		if (endnoteCount > 0) {
			collectRowRanges(4611686018427387904L, 5764607523034234880L);
			collectFieldsInRange(4611686018427387904L, 5764607523034234880L);
			writeEndnotes(MainControl.forEIOConvert?this.bodyElement:bodyElement);
		}
		if (comments != null) {
			writeComments(MainControl.forEIOConvert?this.bodyElement:bodyElement);
		}
	}

	private Element writeParagraph(Element parent, AttributeSet2 parawph,
			long offset, boolean footnoteFlag) {
		Element paragraphElement = null;
		int textId = styleHelper.getBasedStyle(layout.paraAttributes);
		if (textId < 0) {
			textId = 0;
		}
		// Based-style attributes are cached per style index in fontCache. A negative index falls
		// back to 0.
		layout.basedStyleAttributes = (AttributeSet2) fontCache.get(textId);
		if (layout.basedStyleAttributes == null) {
			layout.basedStyleAttributes = new ESimpleAttributeSet(styleHelper.getStyle(textId));
			fontCache.put(textId, layout.basedStyleAttributes);
		}
		int id = styleHelper.getStyleID(layout.basedStyleAttributes
				.getAttributes(document));
		paragraphElement = addParagraphElement(parent, id);
		// These style ids get no class attribute.
		if (id != 1 && id != 2 && id != 3 && id != 4 && id != 5 && id != 6
				&& id != 94 && id != 96 && id != 101) {
			paragraphElement.addAttribute("class", (String) layout.styleClassNames //$NON-NLS-1$
					.get(textId));
		}
		DefaultIValue prop = new DefaultIValue();
		layout.writeParagraphProperties(parawph, prop, paragraphElement,
				offset, footnoteFlag);
		// replaceAttribute overrides whatever text-align writeParagraphProperties set.
		if (MainControl.forEIOConvert) {
			int alignType = styleHelper.getParaAlignType(parawph);
			switch (alignType) {
			case 1:
				prop.replaceAttribute("text-align", "center");
				break;
			case 2:
				prop.replaceAttribute("text-align", "right");
				break;
			case 3:
				prop.replaceAttribute("text-align", "justify");
				prop.replaceAttribute("text-justify", "inter-ideograph");
				break;
			case 4:
				prop.replaceAttribute("text-align", "justify");
				prop.replaceAttribute("text-justify", "distribute-all-lines");
				break;
			default:
				prop.replaceAttribute("text-align", "left"); //$NON-NLS-1$
			}
		}
		// A style attribute is added only when some property was written.
		if (prop.size() > 0) {
			prop.setQuoteStrategy(2);
			CompoundAttribute attr = new CompoundAttribute("style", prop); //$NON-NLS-1$
			paragraphElement.add(attr);
		}
		return paragraphElement;
	}

	private void writeDocumentStyle(Element root) {
		int docFill = ((WPStyleManager)document.getAttributeStyleManager())
				.getDocFill(document);
		String gradientURI = null;
		// A negative docFill means no document fill, so no writer is made.
		if (docFill >= 0) {
			if (backgroundWriter == null) {
				// One writer is reused across calls and re-pointed with setSource. noteType 3
				// selects source 8, anything else 2.
				backgroundWriter = new VmlShapeWriter(
						noteType != 3 ? 2 : 8,
						fileHelper, this);
			} else {
				backgroundWriter.setSource(
						noteType != 3 ? 2 : 8,
						fileHelper, this);
			}
			gradientURI = backgroundWriter.resolveFill(root,
					table.getParent().getSharedAttrLib(),
					268435479, docFill);
		}
		try {
			if (docFill >= 0) {
				SharedAttrLib lib = table.getParent()
						.getSharedAttrLib();
				if (FillPaintKit.isFillOn(lib, 268435479,
						docFill)) {
					int fillType = FillPaintKit.getFillType(
							lib, 268435479, docFill);
					// Fill type -1 uses the base colour, falling back to white. Under
					// forEIOConvert, backgroundValue is still stored but no attribute is written.
					if (fillType == -1) {
						backgroundValue = HtmlUtils.toHexColor(
								FillPaintKit.getFillColor(lib, 268435479,
										docFill), "white"); //$NON-NLS-1$
						if (!MainControl.forEIOConvert)
							root.addAttribute("bgcolor", backgroundValue); //$NON-NLS-1$
					} else {
						root.addAttribute("bgcolor", "white"); //$NON-NLS-1$ //$NON-NLS-2$
						// A background image is set only for fill types 1 or 3 with a resolved
						// URI.
						if (gradientURI != null
								&& (fillType == 1 || fillType == 3)) {
							backgroundValue = gradientURI;
							if (!MainControl.forEIOConvert)
								root.addAttribute("background", //$NON-NLS-1$
										gradientURI);
						}
					}
				}
			}

			DefaultIValue docProperty = new DefaultIValue();
			docProperty.setQuoteStrategy(2);
			if (MainControl.forEIOConvert) {
				docProperty.addAttribute("background", "#808080");
				docProperty.addAttribute("text-align", "center");
			}
			// tab-interval is always present, so the style attribute is never empty.
			docProperty.addAttribute("tab-interval", Float
					.toString(styleHelper.getDocTab(document))
					+ "pt");
			if (styleHelper.isOnlyCompressPunctuationSpace(document)) {
				docProperty.addAttribute("text-justify-trim", "punctuation");
			}
			CompoundAttribute attr = new CompoundAttribute("style",
					docProperty);
			root.add(attr);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writeFloatingObjects(ParagraphElement element) {
		if (layout.rootView == null
				|| MainControl.forEIOConvert) {
			return;
		}

		if (element == null) {
			return;
		}

		long pos = element.getStartOffset(document);
		PageContainerView container = BorderUtil.getContainerView(
				layout.rootView, pos, false);
		// A type 4 container is narrowed to the cell view at pos.
		if (container != null
				&& container.getType() == 4) {
			container = (PageContainerView) TableSpanUtil.getCellView(container, pos, false);
		}
		// Follows the fragment chain so every piece of a split container is written.
		while (container != null) {
			writeFootnoteBody(container);
			container = (PageContainerView) container.getNextFrag();
		}
	}

	private void writeSegments(Element element, Element2 element2,
			long writtenStart) throws Exception {
		int size = linkTargets.size();
		for (int i = 0; i < size; i++) {
			String trackChangesText = linkTargets
					.elementAt(i);
			// Offsets advance by each piece's length. Example: ab and cde from 100 cover 100..102
			// and 102..105.
			long writtenEnd = writtenStart + trackChangesText.length();
			Element tempElem = element;
			if (trackChanges) {
				tempElem = wrapBookmarkSpans(element,
						writtenStart, writtenEnd);
			}
			writeElement(tempElem, element2, writtenStart,
					trackChangesText);
			writtenStart = writtenEnd;
		}
	}

	/**
	 * Type 0 opens the field and type 1 closes it; any other type writes nothing.
	 */
	private void writeLinkField(Element element, Element2 element2,
			int position, int type) {
		Element spanElement, commentElement;
		if (type == 0) {
			// Entries are removed from authorNames and bufferX together so the two lists stay
			// parallel.
			String temp = authorNames.elementAt(position);
			int layoutFlag = bufferX.get(position);
			authorNames.removeElementAt(position);
			bufferX.remove(position);
			StringBuffer fieldCodeBuffer = new StringBuffer(
					"LINK Word.Document.8 \""); //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();
			// Backslashes are doubled inside the quoted path. Example: C:\a becomes C:\\a.
			for (int i = 0; i < baseAddress.length(); i++) {
				char ch = baseAddress.charAt(i);
				if (ch == '\\')
					sb.append('\\');
				sb.append(ch);
			}
			fieldCodeBuffer
					.append(sb)
					.append("\" ")
					.append(temp)
					.append(layoutFlag == 1 ? " \\a \\r" : " \\a \\t"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			commentElement = element.addIFComment("[if supportFields]"); //$NON-NLS-1$
			spanElement = commentElement.addElement("SPAN"); //$NON-NLS-1$
			spanElement = writeRunProperties(spanElement,
					element2.getAttributes(), false, false);
			writeFieldBegin(spanElement);
			spanElement.addText(fieldCodeBuffer.toString(), false);
			writeFieldSeparator(commentElement);
		} else if (type == 1) {
			commentElement = element.addIFComment("[if supportFields]"); //$NON-NLS-1$
			spanElement = commentElement.addElement("SPAN"); //$NON-NLS-1$
			spanElement = writeRunProperties(spanElement,
					element2.getAttributes(), false, false);
			writeFieldEnd(spanElement);
			if (linkSourceEnds.size() == 0) {
				bookmarkTracking = false;
			}
		}
	}

	/** Never filled; the endnote list reads endnotes (what the body's note anchors collect). */

	private Vector<Element2> pendingShapes = new Vector<Element2>();

	private CharsetEncoder charsetEncoder = Charset.forName(TextConstants.fileEncoding).newEncoder();

	private boolean recordFlowPosition;


    private boolean listOpen;

	private boolean paragraphOpen;

	private IntList buffer;

	private Vector<Long> rangeStarts;

    private Vector<Long> rangeEnds = new Vector<Long>();

	private TreeSet<Long> sortedOffsets;

	private IntList attrCache;

	private IntList elementAttrCache;

	private void writeListStyles()
    {
		int listCount = this.table.getColumnCount(52);
        if(listCount > 0) {
        	// A new map replaces any earlier one on each call, and it stays unset when there are
        	// no lists.
        	this.layout.listIdMap = new Hashtable<>();
        }
		for(int li = 0; li < listCount; li++)
        {
            BulletCellObject co = (BulletCellObject)this.table.getCellObjectForFC(52, li);
            if(co != null)
            {
                String face;
                String lfoSuffix = null;
                int id = co.getBaseListIndex();
                // A negative base index marks a list that gets its own "@list lN" rule. A list
                // with a base index instead reuses the base's level names with an lfo suffix, and
                // it needs listIdMap, which exists whenever listCount > 0.
                if(id < 0)
                {
                    String iid = "@list l" + li;
                    face = iid + ":level";
					Element le = this.bodyElement2.addSpeicalElement(iid, (short) 20);
                    le.addAttribute("mso-list-id", Integer.toString(co.getListId()));
                    if(co.getListType() != 0)
                        le.addAttribute("mso-list-type", "hybrid");
                    le.addAttribute("mso-list-template-ids", Integer.toString(co.getTemplateId()));
                } else
                {
                    face = "@list l" + id + ":level";
                    IntList list = null;
                    if(this.layout.listIdMap.containsKey(id))
                    	list = this.layout.listIdMap.get(id);
                    else
                    	list = new IntList();

                    list.add(co.getListId());
                    // The lfo number is the count of overrides recorded for this base list, plus
                    // one. The first override of base 3 gives " lfo2" and the second gives "
                    // lfo3".
                    int lfo = list.size() + 1;
                    lfoSuffix = " lfo" + lfo;
                    this.layout.listIdMap.put(id, list);
                }

				// A single-level list writes only its first level.
				int listLevels = 9;
                if(co.isSingleLevel())
					listLevels = 1;

                for(int i = 0; i < listLevels; i++)
                {
                    ListLevel level = (ListLevel)this.table.getCellObjectForFC(i + 53, li);
                    if(level != null)
                    {
                        // Names look like "@list l0:level1", or "@list l3:level2 lfo2" for an
                        // override.
                        String levelName = face + (i + 1);
                        if(id >= 0)
                            levelName = levelName + lfoSuffix;
                        Element le = this.bodyElement2.addSpeicalElement(levelName, (short) 20);
                        DefaultIValue style = new DefaultIValue(true);
                        style.setEscapeText(false);
                        style.setQuoteStrategy(2);
                        try
                        {
                            int start = level.getStartAt();
                            // A start value of -1 or 1 is not written.
                            if(start != -1 && start != 1)
                                style.addAttribute("mso-level-start-at", Integer.toString(start));
                            // An override that does not restart numbering continues the base
                            // list's count.
                            if(id > -1 && !co.isRestartNumbering())
                                style.addAttribute("mso-level-numbering", "continue");
                            boolean isImgec = level.isPictureBullet();
                            if(isImgec)
                            {
                                style.addAttribute("mso-level-number-format", "image");
                                String picName = level.getPicturePath();
                                if(picName != null && picName.length() > 0)
                                { //如果存在 PicturePath
                                    String path;
                                    if(!level.isAbsolutePath())
                                    { //如果不是绝对路径
                                        path = StoragePaths.getDefaultPath().concat(picName); //标准路径
                                    } else
                                    {
                                        path = picName;
                                    }

                                    // If the file is not at the expected path, the path is
                                    // resolved again from the level before copying.
                                    if(!PictureStreamUtil.fileExists(path))
                                    { //判断文件是否存在
										path = PictureStreamUtil.resolvePicturePath(level, 2);
                                    }
									String imageStr = this.fileHelper.copyPicture(path, false);
                                    if(imageStr != null && imageStr.length() > 0)
                                    {
                                        this.fileHelper.addFile(imageStr);
                                        imageStr = this.fileHelper.urlPrefix.concat(imageStr);
                                        StringBuffer stringBuffer = new StringBuffer(imageStr);
                                        int j = 0;
                                        // 路径中单独的分隔符补成双分隔符
                                        while(j + 2 < stringBuffer.length())
                                        {
                                            int end = j + 1;
                                            String bondary = File.separator;
                                            if(bondary.equalsIgnoreCase(stringBuffer.substring(j, end)) && !bondary.equalsIgnoreCase(stringBuffer.substring(end, j + 2)))
                                            {
                                                stringBuffer.insert(end, bondary);
                                                j = end;
                                            }
                                            j++;
                                        }
                                        imageStr = stringBuffer.toString();
                                        style.addAttribute("list-style-image", "url(\"" + imageStr + "\")");
                                        if(this.layout.bulletImageMap == null)
                                        	this.layout.bulletImageMap = new Hashtable<>();
                                        IMetedata metedata = PictureUtil.getPictureService().getMetedata(path);
                                        // Only the bulletImageMap entry switches to the jpg URL,
                                        // and only if the conversion succeeds. The
                                        // list-style-image added above keeps the copied file's
                                        // URL.
                                        if(metedata != null && "png".equalsIgnoreCase(metedata.getSuffix()[0]))
                                        {
                                                //将png项目符号图片转换为jpg
                                                Image isrc = BNUtility.getBulletImage(picName, level.isAbsolutePath());
                                                if(isrc != null)
                                                {
                                                    String jpgPath = this.fileHelper.newFileName(this.fileHelper.imageDirectory, ".jpg");
                                                    if(ImageToFile.imageToFile(isrc, jpgPath, 0))
                                                    {
                                                        int k = jpgPath.lastIndexOf(File.separator);
                                                        String jpgName = jpgPath.substring(k + 1);
                                                        this.fileHelper.addFile(jpgName);
                                                        imageStr = this.fileHelper.urlPrefix.concat(jpgName);
                                                    }
                                                }
                                        }

                                        // The key is the picture path as stored in the level, not
                                        // the resolved path.
                                        this.layout.bulletImageMap.put(picName, imageStr);
                                    }
                                }

                            } else
                            {
								byte type = level.getNumberFormat();
                                if(type != 0)
                                { //自动编号
                                    String format = this.layout.getNumberFormatName(type);
                                    // An empty format name is written as "none".
                                    if("".equals(format))
                                        style.addAttribute("mso-level-number-format", "none");
                                    else
                                        style.addAttribute("mso-level-number-format", format);
                                }
                            }

                            boolean nxt = level.hasRestartLevel();
                            if(nxt)
                            {
                                int l = level.getRestartLevel();
                                // The restart level is stored 0-based and written 1-based. It is
                                // only written when it is below the current level, so index 0 on
                                // level index 2 gives "level1".
                                if(l < i)
                                {
                                    l++;
                                    style.addAttribute("mso-level-reset-level", "level" + l);
                                }
                            } else
                            if(i != 0)
                                style.addAttribute("mso-level-reset-level", "level1");
                            int sid = level.getStyleIndex();
                            if(sid != -1)
                            {
                                String sname = this.styleHelper.getStyleName(sid);
                                if(sname != null)
                                    style.addAttribute("mso-level-style-link", "\"" + sname + "\"");
                            }
                            boolean legal = level.isLegalFormat();
                            if(legal)
                                style.addAttribute("mso-level-legal-format", "yes");
                            byte suffix = level.getSuffix();
                            if(suffix != 0)
                            {
                                String s = "none";
                                if(suffix == 1)
                                    s = "space";
                                style.addAttribute("mso-level-suffix", s);
                            }
                            char text[] = level.getLevelText();
                            if(text != null)
                            {
                                StringBuffer sb = new StringBuffer();
                                int k = 0;
                                for(int size = text.length; k < size; k++)
                                    if(text[k] >= 0 && text[k] <= '\b')
                                        sb.append((new StringBuilder()).append("%").append(text[k] + 1).toString());
                                    else
                                        sb.append(text[k]);

                                style.addAttribute("mso-level-text", (new StringBuilder()).append("\"").append(DefaultIValue.escapeAttributeEntities(sb.toString(), true, this.charsetEncoder)).append("\"").toString());
                            }
                            String name = "mso-level-tab-stop";
                            String value = "yes";
                            // A legacy level writes "mso-level-legacy: yes" in place of a tab
                            // stop.
                            if(!level.isLegacy())
                                value = Float.toString(level.getTabStop()) + "pt";
                            else
                                name = "mso-level-legacy";
                            style.addAttribute(name, value);
							byte position = level.getAlignment();
                            String fix = "right";
                            // Alignment 0 is left, 1 is center, and any other value is right.
                            if(position == 0)
                                fix = "left";
                            else
                            if(position == 1)
                                fix = "center";
                            style.addAttribute("mso-level-number-position", fix);
                            style.addAttribute("margin-left", Float.toString(level.getLeftIndent()) + "pt");
                            // text-indent is relative to margin-left. A text position of 18pt with
                            // a 36pt left indent gives -18pt.
                            style.addAttribute("text-indent", Float.toString(level.getTextIndentPosition() - level.getLeftIndent()) + "pt");
							short[] arr = level.getCharAttributes();
                            if(arr != null && arr.length > 0)
                            {
                                ESimpleAttributeSet pro = new ESimpleAttributeSet(arr);
                                boolean asian = false;
                                // Whether the level's text attributes are Asian is decided from
                                // the first character of the level text only.
                                if(text != null && text.length > 0)
                                    asian = FontUtil.isAsianChar(text[0]);
                                this.layout.writeTextAttributes(pro, null, style, true, true, asian, false);
                            }
                        }catch(Exception e) {
                        	FcShapeLayout.logException(e);
                        }finally {
                            // This runs in finally, so a level element always gets its style
                            // attribute, even if an exception left the style only partly filled.
                            le.add(new CompoundAttribute("style", style));
                        }
                    }
                }

            }
        }
    }

	
	/**
	 * Writes text with a ruby annotation: the base text, then the ruby text in rt, wrapped in rp
	 * parentheses.
	 */
	private void writeRuby(Element parent, AttributeSet2 attrs, String text)
    {
        try
        {
        	SharedAttrLib shared = ElementUtil.getAttrLib(this.document);

			PinYinInfo rth = this.styleHelper.getPinYin(attrs);
            String pinyin = rth.getRubyText();
			int align = rth.getAlignment();
            Color rubyColor = rth.getColor(shared);
            AttributeSet2 fallbackAttrs;
			// With no ruby color of its own, the ruby text takes the run's font color, using the
			// paragraph attributes when they are set.
			if(rubyColor == null)
            {
                fallbackAttrs = this.layout.paraAttributes;
                if(fallbackAttrs != null)
                    rubyColor = this.styleHelper.getFontColor(attrs, fallbackAttrs);
                else
                    rubyColor = this.styleHelper.getFontColor(attrs);
            }
            String name = rth.getFontName(shared);
            float size = rth.getFontSize(shared);
            // Alignment 1 is left, 2 is right, and anything else is center.
            String s = "center";
            if(align == 1)
                s = "left";
            else
            if(align == 2)
                s = "right";
            Element fe = this.addStyledElement(parent, attrs, true, false);
            // In a right-to-left context, the wrapper is forced to left-to-right.
            if(this.layout.rightToLeft)
                fe.addAttribute("dir", "ltr");
            Element ruby = fe.addElement("RUBY");
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("ruby-align", s);
            ruby.add(new CompoundAttribute("style", style));
            ruby.addText(text, false);
            ruby.addElement("rp").addText("(", false);
            Element rt = ruby.addElement("rt");
            style = new DefaultIValue();
            style.setQuoteStrategy(2);
            fallbackAttrs = this.layout.paraAttributes;
            // Font size is only written when it differs from the run's own size.
            if(this.styleHelper.getFontSize(attrs, fallbackAttrs) != size)
                style.addAttribute("font-size", String.valueOf(size) + "pt");
            style.addAttribute("font-family", name);
            fallbackAttrs = this.layout.paraAttributes;
            // A bold run has its ruby text set back to normal weight.
            if(this.styleHelper.isBold(attrs, fallbackAttrs))
                style.addAttribute("font-weight", "normal");
            this.layout.addUsedFont(name);
            String color = HtmlUtils.toHexColor(rubyColor, "windowtext");
            style.addAttribute("color", color);
            rt.add(new CompoundAttribute("style", style));
            rt.addText(pinyin, false);
            ruby.addElement("rp").addText(")", false);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

    private TreeSet<Long> dates;

    /** The exported document is document (set in exportDocument); the readers use that. */
    private WPDocument doc;

    private Vector<Long> bookmarkStarts2;

    private Vector<Long> bookmarkEnds2;

    private Element root;

    private Vector<String> fieldNames2;

    private IntList attrCacheG;

    private boolean fieldsDirty;

    /** The document's bookmark names are bookmarkNames (initCommentLists, plus OLE_LINK names); collectFieldsInRange reads that. */
    private Vector<String> dateStrings;

    private Vector<Long> bookmarkEnds4;

    private Vector<Long> markOffsets;

    private boolean pageStarted;

    private boolean fieldHidden;

    private boolean listStarted;

    protected boolean headerMode;

    private void writeCellBorders(DefaultIValue style, DCellAttr current, DCellAttr first,
        int spanCol, int spanRow, int cols, int rows, DoorsSheet table, boolean horizontal, int colIdx, int rowIdx) {
        if (first == null) { // 如果没有被合成,将 first 设置为默认属性.
            first = BookmarkSupport.getDefaultAttr(table);
        }
        int hBorderType = -2;
        Color hBorderColor = null;
        float hBorderWidth = 0;
        // 得到水平边框属性，如果水平边框定义了，则使用该值
        Integer i = (Integer) table.getCellObjectForFC(203, 18);
        if (i != null && i != -2) { // 有水平边框属性，采用水平边框属性
            hBorderType = i;
            i = (Integer) table.getCellObjectForFC(203, 19);
            if (i != null) {
                hBorderColor = TableUtils.toColor(i);
            }
            Float f = (Float) table.getCellObjectForFC(203, 20);
            if (f != null) {
                hBorderWidth = f;
            }

        }
        int vBorderType = -2;
        Color vBorderColor = null;
        float vBorderWidth = 0;
        i = (Integer) table.getCellObjectForFC(203, 21);
        if (i != null && i != -2) {
            vBorderType = i;
            i = (Integer) table.getCellObjectForFC(203, 22);
            if (i != null) {
                vBorderColor = TableUtils.toColor(i);
            }
            Float f = (Float) table.getCellObjectForFC(203, 23);
            if (f != null) {
                vBorderWidth = f;
            }
        }
        // 1、上边框属性
        if (current.hasTopB && current.tbType != -1) {
            this.layout.addBorder(current.tbColor, current.tbType, current.tbWidth, style, "border-top", "mso-border-top-alt");
        } else if (first == null) {
            style.addAttribute("border-top", "none");
        } else if (spanRow == 0 && !horizontal) { // 起始行边框
            if (first.hasTopB) {
                this.layout.addBorder(first.tbColor, first.tbType, first.tbWidth, style, "border-top", "mso-border-top-alt");
            }
        } else {
            this.layout.addBorder(hBorderColor, hBorderType, hBorderWidth, style, "border-top", "mso-border-top-alt");
        }
        // 2、左边框属性
        if (current.hasLeftB && current.lbType != -1) {
            this.layout.addBorder(current.lbColor, current.lbType, current.lbWidth, style, "border-left", "mso-border-left-alt");
        } else if (first == null) {
            style.addAttribute("border-left", "none");
        } else if (spanCol == 0 && !horizontal) { // 起始列边框
            if (first.hasLeftB) {
                this.layout.addBorder(first.lbColor, first.lbType, first.lbWidth, style, "border-left", "mso-border-left-alt");
            }
        } else {
            this.layout.addBorder(vBorderColor, vBorderType, vBorderWidth, style, "border-left", "mso-border-left-alt");
        }
        // 3、底边框属性
        if (current.hasBottomB && current.bbType != -1) {
            this.layout.addBorder(current.bbColor, current.bbType, current.bbWidth, style, "border-bottom", "mso-border-bottom-alt");
        } else if (first == null) {
            style.addAttribute("border-bottom", "none");
        } else if (rowIdx == rows && !horizontal) { // 结束行边框
            if (first.hasBottomB) {
                this.layout.addBorder(first.bbColor, first.bbType, first.bbWidth, style, "border-bottom", "mso-border-bottom-alt");
            }
        } else {
            this.layout.addBorder(hBorderColor, hBorderType, hBorderWidth, style, "border-bottom",
                "mso-border-bottom-alt");
        }
        // 4、右边框属性
        if (current.hasRightB && current.rbType != -1) {
            this.layout.addBorder(current.rbColor, current.rbType, current.rbWidth, style, "border-right", "mso-border-right-alt");
        } else if (first == null) {
            style.addAttribute("border-right", "none");
        } else if (colIdx == cols && !horizontal) { // 结束列边框
            if (first.hasRightB) {
                this.layout.addBorder(first.rbColor, first.rbType, first.rbWidth, style, "border-right", "mso-border-right-alt");
            }
        } else {
            this.layout.addBorder(vBorderColor, vBorderType, vBorderWidth, style, "border-right",
                "mso-border-right-alt");
        }
        // 5、左上边框
        if (current.hasLTopB && current.ltbType > -1) {
            this.layout.addBorder(current.ltbColor, current.ltbType, current.ltbWidth, style, "mso-diagonal-down",
                "mso-diagonal-down");
        } else if (first != null && first.hasLTopB && first.ltbType > -1) {
            this.layout.addBorder(first.ltbColor, first.ltbType, first.ltbWidth, style, "mso-diagonal-down",
                "mso-diagonal-down");
        }
        // 6、右上边框
        if (current.hasRTopB && current.rtbType > -1) {
            this.layout.addBorder(current.rtbColor, current.rtbType, current.rtbWidth, style, "mso-diagonal-up",
                "mso-diagonal-up");
        } else if (first != null && first.hasRTopB && first.rtbType > -1) {
            this.layout.addBorder(first.rtbColor, first.rtbType, first.rtbWidth, style, "mso-diagonal-up",
                "mso-diagonal-up");
        }
    }

    private void writeRevisionMarks() {
        int[] trackingValues = this.document.getTracker().getShowOptions();
        int trackingState = this.styleHelper.getRevisionViewMode(this.document);
        if (trackingValues != null && (trackingState == 0 || trackingState == 2)) {
            int count = trackingValues.length;
            if (autoNumbering) { // 存在插入修订
                Element insertedElem = this.bodyElement2.addSpeicalElement("span.msoins", (short) 20);
                insertedElem.addAttribute("mso-style-type", "export-only");
                if (count > 0) {
                    switch(trackingValues[0]) {
                        case -1:
                        case 0:
                            insertedElem.addAttribute("text-decoration", "none");
                            break;
                        case 1:
                            insertedElem.addAttribute("text-decoration", "none");
                            insertedElem.addAttribute("font-weight", "bold");
                            break;
                        case 2:
                            insertedElem.addAttribute("text-decoration", "none");
                            insertedElem.addAttribute("font-style", "italic");
                            break;
                        case 3:
                            insertedElem.addAttribute("text-decoration", "underline");
                            insertedElem.addAttribute("text-underline", "single");
                            break;
                        case 4:
                            insertedElem.addAttribute("text-decoration", "underline");
                            insertedElem.addAttribute("text-underline", "double");
                            break;
                        case 5:
                            insertedElem.addAttribute("text-decoration", "line-through");
                            break;
                        default:
                            insertedElem.addAttribute("text-decoration", "underline");
                            insertedElem.addAttribute("text-underline", "single");
                            break;

                    }
                } else {
                    insertedElem.addAttribute("text-decoration", "underline");
                    insertedElem.addAttribute("text-underline", "single");
                }

                if (count > 1) {
                    String insertedColor = this.colorNameOf(trackingValues[1]);
                    if (insertedColor != null) {
                        insertedElem.addAttribute("color", insertedColor);
                    }
                }
            }

            if (this.escapeText) { // 存在删除修订
                Element deletedElem = this.bodyElement2.addSpeicalElement("span.msodel", (short) 20);
                deletedElem.addAttribute("mso-style-type", "export-only");
                if (count > 2) {
                    switch(trackingValues[2]) {
                        case -1:
                        case 0:
                        case 6:
                        case 7:
                        case 8:
                            deletedElem.addAttribute("text-decoration", "none");
                            break;
                        case 1:
                            deletedElem.addAttribute("text-decoration", "none");
                            deletedElem.addAttribute("font-weight", "bold");
                            break;
                        case 2:
                            deletedElem.addAttribute("text-decoration", "none");
                            deletedElem.addAttribute("font-style", "italic");
                            break;
                        case 3:
                            deletedElem.addAttribute("text-decoration", "underline");
                            deletedElem.addAttribute("text-underline", "single");
                            break;
                        case 4:
                            deletedElem.addAttribute("text-decoration", "underline");
                            deletedElem.addAttribute("text-underline", "double");
                            break;
                        case 5:
                            deletedElem.addAttribute("text-decoration", "line-through");
                            break;
                        default:
                            deletedElem.addAttribute("text-decoration", "underline");
                            deletedElem.addAttribute("text-underline", "single");
                    }
                } else {
                    deletedElem.addAttribute("text-decoration", "line-through");
                }

                if (count > 3) {
                    String deletedColor = this.colorNameOf(trackingValues[3]);
                    if (deletedColor != null) {
                        deletedElem.addAttribute("color", deletedColor);
                    }
                }
            }

            if (this.fieldsDirty) { // 存在格式修订
                Element changedElem = this.bodyElement2.addSpeicalElement("span.msochangeprop", (short) 20);
                changedElem.addAttribute("mso-style-type", "export-only");
                if (count > 4) {
                    switch(trackingValues[4]) {
                        case -1:
                        case 0:
                            changedElem.addAttribute("text-decoration", "none");
                            break;
                        case 1:
                            changedElem.addAttribute("text-decoration", "none");
                            changedElem.addAttribute("font-weight", "bold");
                            break;
                        case 2:
                            changedElem.addAttribute("text-decoration", "none");
                            changedElem.addAttribute("font-style", "italic");
                            break;
                        case 3:
                        default:
                            changedElem.addAttribute("text-decoration", "underline");
                            changedElem.addAttribute("text-underline", "single");
                            break;
                        case 4:
                            changedElem.addAttribute("text-decoration", "underline");
                            changedElem.addAttribute("text-underline", "double");

                    }
                } else {
                    changedElem.addAttribute("text-decoration", "underline");
                    changedElem.addAttribute("text-underline", "single");
                }

                if (count > 5) {
                    String changedColor = this.colorNameOf(trackingValues[5]);
                    if (changedColor != null) {
                        changedElem.addAttribute("color", changedColor);
                    }
                }
            }
        }
    }

    private Element writeRunProperties(Element current, AttributeSet2 attr, boolean useDefault, boolean forceWrite) {
        Element node = current;
        DefaultIValue style = new DefaultIValue();
        this.layout.writeTextAttributes(attr, this.layout.baseAttrs, style, false, false, useDefault, forceWrite);
        if (style.size() > 0) {
            style.setQuoteStrategy(2);
            current.add(new CompoundAttribute("style", style));
        }

        if (AttributeUtil.hasAttribute(attr, -297, this.document)) {
            int scriptType = this.styleHelper.getScriptType(attr);
            switch(scriptType) {
                case 1:
                case 2:
                    node = node.addElement(scriptType == 2 ? "SUB" : "SUP");
                    break;
                default:
            }
        }

        int[] revision = this.styleHelper.getRevision(attr);
        if (revision != null) {
            int revisionCount = this.styleHelper.getRevisionCount(revision);
            node = node.addElement("SPAN");

            for(int i = 0; i < revisionCount; ++i) {
                int type = this.styleHelper.getRevisionType(revision, i);
                String time = BookmarkSupport.formatDate(this.styleHelper.getRevisionTime(revision, i), false, this.calendar);
                String user = this.styleHelper.getRevisionAuthor(revision, i);
                if (type == 2) {
                    node.addAttribute("class", "msoDel");
                    node = node.addElement("DEL");
                    node.addAttribute("cite", "mailto:" + user);
                    node.addAttribute("datetime", time);
                    this.escapeText = true;
                } else if (type == 1) {
                    node.addAttribute("class", "msoIns");
                    node = node.addElement("INS");
                    node.addAttribute("cite", "mailto:" + user);
                    node.addAttribute("datetime", time);
                    this.autoNumbering = true;
                } else if (type == 12) {
                    node.addAttribute("class", "MsoChangeProp");
                    DefaultIValue changeStyle = new DefaultIValue();
                    changeStyle.setQuoteStrategy(2);
                    CompoundAttribute changeAttr = new CompoundAttribute("style", changeStyle);
                    changeStyle.addAttribute("mso-prop-change", user + " " + time);
                    node.add(changeAttr);
                    node = node.addElement("SPAN");
                    node.add(changeAttr);
                    this.fieldsDirty = true;
                }
            }
        }

        return node;
    }

    private void writeSectionHeader(Element2 section, int index) {
        Element pageElement = this.bodyElement2.addSpeicalElement("@page Section" + index, (short) 20);
        DefaultIValue pageStyle = new DefaultIValue(true);
        if (this.headerFooterIds != null) {
            this.writeHeaderFooterStyles(index, pageStyle);
        }

        this.layout.writePageStyle(section.getAttributes(), pageStyle);
        if (pageStyle.size() > 0) {
            pageStyle.setQuoteStrategy(2);
            pageElement.add(new CompoundAttribute("style", pageStyle));
        }

        Element divElement = this.bodyElement2.addSpeicalElement("div.Section" + index, (short) 20);
        divElement.addAttribute("page", "Section" + index);
        DefaultIValue divStyle = new DefaultIValue(true);
        int metric = BookmarkSupport.getSectionMetric(section, this.document);
        this.layout.writeSectionStyle(section.getAttributes(), divStyle, metric, false);
        if (divStyle.size() > 0) {
            divStyle.setQuoteStrategy(2);
            divElement.add(new CompoundAttribute("style", divStyle));
        }

        // The section's note numbering (number format, first number), as HtmlExporter's section
        // writer keeps it: getNoteNumberText numbers the notes of aux column 0x68 (footnotes) with
        // formatB/offsetB and those of 0x69 (endnotes) with formatA/offsetA.
        int flags = BookmarkSupport.getNoteFlags(section, this.document);
        if ((flags & 1) == 1) {
            this.layout.formatB = this.styleHelper.getFootNoteNumberFormat(section.getAttributes());
            this.layout.offsetB = this.styleHelper.getFootNoteBeginNumber(section.getAttributes());
        }
        if ((flags & 2) == 2) {
            this.layout.formatA = this.styleHelper.getEndNoteNumberFormat(section.getAttributes());
            this.layout.offsetA = this.styleHelper.getEndNoteBeginNumber(section.getAttributes());
        }
    }


    private void writeText(Element parent, String s, int defaultType) {
        int len = s.length();
        for(int i = 0; i < len; ++i) {
            char ch = s.charAt(i);
            if (ch == '\u000f') {         // ^O
                this.flushTextBuffer(parent);
                Element br = parent.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue breakStyle = new DefaultIValue();
                breakStyle.setQuoteStrategy(2);
                breakStyle.addAttribute("page-break-before", "always");
                br.add(new CompoundAttribute("style", breakStyle));
            } else if (ch == '\u000e') {  // ^N
                this.flushTextBuffer(parent);
                Element br = parent.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue breakStyle = new DefaultIValue();
                breakStyle.setQuoteStrategy(2);
                breakStyle.addAttribute("mso-column-break-before", "always");
                br.add(new CompoundAttribute("style", breakStyle));
            } else if (ch == 11) {
                this.flushTextBuffer(parent);
                Element br = parent.addElement("BR");
                if (defaultType > 0 && defaultType <= 3) {
                    br.addAttribute("clear", BorderTypes.CLEAR_TYPES[defaultType]);
                }
            } else {
                // 跳过其余控制字符
                if (ch >= 0 && ch <= 8 || ch == 16 || ch >= 22 && ch <= 27 || ch == 29) {
                    continue;
                }
                this.textBuffer.appendChar(ch);
            }
        }
        this.flushTextBuffer(parent);
    }

    private void writeComments(Element parent) {
        Element divContainer = parent.addElement("DIV"); // 最外层的容器
        DefaultIValue listStyle = new DefaultIValue();
        listStyle.setQuoteStrategy(2);
        CompoundAttribute commentListId = new CompoundAttribute("style", listStyle);
        listStyle.addAttribute("mso-element", "comment-list");
        divContainer.add(commentListId);
        int commentCount = this.comments.size();
        for(int i = 0; i < commentCount; ++i) {
            ShapeObject comment = this.comments.get(i);
            if (comment.getDataByPointer() != null) {
                String author = this.document.getTracker().getAuthorName(comment.getWpCommentAuthor());
                if (author == null) {
                    author = "Unknown";
                }
                Element divElement = divContainer.addElement("DIV");
                DefaultIValue commentStyle = new DefaultIValue();
                CompoundAttribute commentAttr = new CompoundAttribute("style", commentStyle);
                commentStyle.addAttribute("mso-element", "comment");
                divElement.add(commentAttr);
                Element textDiv = divElement.addElement("DIV");
                String id = Integer.toString(i + 1);
                textDiv.addAttribute("id", "_com_" + id);
                textDiv.addAttribute("class", "msocomtxt");
                String param = "'_anchor_" + id + "','_com_" + id + "'";
                textDiv.addAttribute("onmouseover", "msoCommentShow(" + param + ")");
                textDiv.addAttribute("onmouseout", "msoCommentHide('_com_" + id + "')");
                Element authorSpan = textDiv.addElement("SPAN");
                DefaultIValue authorStyle = new DefaultIValue();
                CompoundAttribute authorAttr = new CompoundAttribute("style", authorStyle);
                this.columnLimit = i;
                authorStyle.addAttribute("mso-comment-author", author);
                authorSpan.add(authorAttr);
                this.exportTextObject(comment, textDiv, 7);
            }
        }
    }

    private void writeSectionBreak(Element parent, ComposeElement section) {
        AttributeSet2 attrs = section.getAttributes();
        int sectionType = this.styleHelper.getSectionType(attrs);
        Element br = parent.addElement("BR");
        br.addAttribute("clear", "all");
        DefaultIValue style = new DefaultIValue();
        CompoundAttribute styleAttr = new CompoundAttribute("style", style);
        if (sectionType == 0) {
            style.addAttribute("page-break-before", "always");
        } else if (sectionType == 2) {
            style.addAttribute("page-break-before", "left");
        } else if (sectionType == 3) {
            style.addAttribute("page-break-before", "right");
        } else if (sectionType == 1) {
            style.addAttribute("page-break-before", "auto");
        } else if (sectionType == 4) {
            style.addAttribute("mso-column-break-before", "always");
        }

        style.addAttribute("mso-break-type", "section-break");
        br.add(styleAttr);
    }

    private void writeFieldBegin(Element parent) {
        Element span = parent.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-begin");
        span.add(new CompoundAttribute("style", style));
    }

    private void writeFieldRuns(Element current, Element2 attr, long start, long end) {
        int count = this.fieldNames2.size();
        for(int i = 0; i < count; ++i) {
            String text = this.fieldNames2.elementAt(i);
            if (i > 0) {
                start = end;
            }
            end = start + text.length();
            this.writeCommentAnchors(current, start);
            Element runElement = this.writeCommentRangeStart(current, start, end);
            runElement = this.writeCommentContinuation(runElement, start, attr, null);
            this.writeCommentRangeEnd(this.addStyledElement(current, attr.getAttributes(), false, false), end);
            try {
                // 去掉开头的字符 7
                while(text.length() > 0 && text.charAt(0) == 7) {
                    text = text.substring(1);
                }

                if (text.length() > 0) {
                    this.writeTextRun(runElement, attr, start, text);
                }
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }

            int count1 = this.bookmarkEnds4.size();

            for(int i1 = 0; i1 < count1; ++i1) {
                this.bookmarkEnds2.addElement(this.bookmarkEnds4.get(i1));
                this.attrCacheG.add(this.attrCacheE.get(i1));
            }

            this.bookmarkEnds4.clear();
            this.attrCacheE.clear();
        }

        this.checkMarkedOffsets();
    }

	private boolean fixedLayout2;

	private int counterR0;

	private Vector<Long> bookmarkStarts4;

	private Vector<Long> markerPositions;

	private boolean flagJ;

	private boolean flagL0b;

	private ArrayList<Long> commentDates;

	private FileOutputStream outputStream;

	/**
	 * 输出页眉页脚的样式引用
	 * 
	 * @param id
	 * @param attrs
	 */
	private void writeHeaderFooterStyles(int id, DefaultIValue attrs) {
		// The id is 1-based. A section with no row in headerFooterIds (writeHeaderFile's numbers)
		// gets no header or footer properties.
		int sectionId = id - 1;
		if (headerFooterIds.length <= sectionId) {
			return;
		}
		String baseName = fileName;
		// fileName must contain a dot, since substring with -1 would throw. The part before the
		// last dot names the companion folder. For example, "report.htm" with header id 3 gives
		// "url(./report.files/header.htm)h3".
		int lastDotIdx = baseName.lastIndexOf(".");
		baseName = baseName.substring(0, lastDotIdx);
		String encodedUrl = DefaultIValue.escapeAttributeEntities(baseName, true, charsetEncoder);
		String url = "url(./" + encodedUrl + ".files/header.htm)";
		String evenHeaderContent = url;
		String headerContent = url;
		String evenFooterContent = url;
		String footerContent = url;
		String firstHeaderContent = url;
		String firstFooterContent = url;
		int[][] partContentIds = headerFooterIds;
		int evenHeaderContentId = partContentIds[sectionId][2];
		int headerContentId = partContentIds[sectionId][0];
		int evenFooterContentId = partContentIds[sectionId][3];
		int footerContentId = partContentIds[sectionId][1];
		int firstHeaderContentId = partContentIds[sectionId][4];
		int firstFooterContentId = partContentIds[sectionId][5];

		if (evenHeaderContentId > 0) {
			evenHeaderContent += "eh" + evenHeaderContentId;
			attrs.addAttribute("mso-even-header", evenHeaderContent);
		}
		if (headerContentId > 0) {
			headerContent += "h" + headerContentId;
			attrs.addAttribute("mso-header", headerContent);
		}
		if (evenFooterContentId > 0) {
			evenFooterContent += "ef" + evenFooterContentId;
			attrs.addAttribute("mso-even-footer", evenFooterContent);
		}
		if (footerContentId > 0) {
			footerContent += "f" + footerContentId;
			attrs.addAttribute("mso-footer", footerContent);
		}
		if (firstHeaderContentId > 0) {
			firstHeaderContent += "fh" + firstHeaderContentId;
			attrs.addAttribute("mso-first-header", firstHeaderContent);
		}
		if (firstFooterContentId > 0) {
			firstFooterContent += "ff" + firstFooterContentId;
			attrs.addAttribute("mso-first-footer", firstFooterContent);
		}
	}

	/**
	 * 输出field在result后面的html标签
	 * 
	 * @param elem
	 */
	private void writeFieldEnd(Element elem) {
		Element childElem = elem.addElement("SPAN");
		DefaultIValue field_attrs = new DefaultIValue();
		field_attrs.setQuoteStrategy(2);
		field_attrs.addAttribute("mso-element", "field-end");
		Attribute attribute = new CompoundAttribute("style", field_attrs);
		childElem.add(attribute);
	}

	/**
	 * 将评论的范围的起点输出
	 * 
	 * @param elem
	 * @param charPostion
	 * @param currentPos
	 * @return
	 */
	private Element writeCommentRangeStart(Element elem, long charPostion, long currentPos) {
		// commentStarts, bookmarkStarts2 and attrCacheH are parallel lists of pending comments. A
		// comment opens here only when it starts at charPostion and currentPos has not passed
		// bookmarkStarts2. Each opened comment nests inside the previous one, and the innermost
		// element is returned.
		if (commentStarts.size() > 0) {
			int currentLen = 0;
			int tmpLen = commentStarts.size();
			while (currentLen < tmpLen) {

				if (charPostion == commentStarts.elementAt(currentLen)) {
					if (currentPos > bookmarkStarts2.elementAt(currentLen)) {
						currentLen++;
						continue;
					}
				} else {
					currentLen++;
					continue;
				}
				int annotationIndex = attrCacheH.get(currentLen);
				if (layout.useSpanAnchors || flagL0b) {
					elem = elem.addElement("SPAN");
				} else {
					elem = elem.addElement("a");
				}

				DefaultIValue annotation_attrs = new DefaultIValue();
				Attribute attribute = new CompoundAttribute("style", annotation_attrs);

				String tmpLabel = commentLabels.get(annotationIndex);
				if (tmpLabel == null) {
					// Comments without a label fall back to "u". Index 2 then gives the reference
					// "u_3".
					tmpLabel = "u";
				}
				annotation_attrs.addAttribute("mso-comment-reference",
						tmpLabel + "_" + Integer.toString(annotationIndex + 1));

				elem.add(attribute);
				// Moves the comment into the open lists so writeCommentAnchors can emit its anchor
				// when the range ends.
				bookmarkEnds4.addElement(bookmarkStarts2.get(currentLen));
				attrCacheE.add(attrCacheH.get(currentLen));

				// currentLen is not advanced after a removal because the next entry shifts into
				// the same index.
				commentStarts.remove(currentLen);
				bookmarkStarts2.remove(currentLen);
				attrCacheH.remove(currentLen);
				tmpLen--;
			}
		}
		return elem;
	}

	private void writeFillBackground(DefaultIValue css_attrs, DCellAttr cellAttr) {
		// A fill effect with fillIndex 0 becomes transparent. Otherwise only a gradient of fill
		// type 2 is written, and any other fill adds nothing.
		if (cellAttr != null && cellAttr.hasFillEffect && cellAttr.fillIndex == 0) {
			css_attrs.addAttribute("background", "transparent");
		} else if (cellAttr != null && cellAttr.hasFillEffect && cellAttr.fillIndex != 0
				&& FillPaintKit.isFillOn(this.dataSource, 268435479,
						cellAttr.fillIndex)
				&& FillPaintKit.getFillType(
						this.dataSource, 268435479,
						cellAttr.fillIndex) == 2) {

			int startColor = FillPaintKit.getPatternForeColor(
					this.dataSource, 268435479,
					cellAttr.fillIndex).getRGB();
			int endColor = FillPaintKit.getPatternBackColor(
					this.dataSource, 268435479,
					cellAttr.fillIndex).getRGB();
			int gradientIdx = FillPaintKit.getPatternType(
					this.dataSource, 268435479,
					cellAttr.fillIndex);

			layout.writeGradientFill(css_attrs, startColor, endColor, gradientIdx);
		}
	}

	/**
	 * 输出field分割的html
	 * 
	 * @param elem
	 */
	private void writeFieldSeparator(Element elem) {
		Element childElem = elem.addElement("SPAN");
		DefaultIValue field_attrs = new DefaultIValue();
		field_attrs.setQuoteStrategy(2);
		field_attrs.addAttribute("mso-element", "field-separator");
		Attribute attribute = new CompoundAttribute("style", field_attrs);
		childElem.add(attribute);
	}

	/**
	 * 将批注的引用部分输入html
	 * 
	 * @param elem
	 * @param charPosition
	 * @return
	 */
	private Element writeCommentAnchors(Element elem, long charPosition) {
		Element currentElem = elem;
		// Anchors are wrapped in an "[if !supportAnnotations]" conditional, so they appear only
		// where native comments are not shown. For annotation index 0 without a label, this gives
		// id "_anchor_1", href "#_mso_1" and text "[u1]".
		int endCount = bookmarkEnds2.size();
		int pendingEndCount = bookmarkEnds4.size();
		if (endCount > 0 || pendingEndCount > 0) {
			int k = 0;
			for (k = 0; k < endCount;) {
				if (charPosition == bookmarkEnds2.elementAt(k)) {
					int annotationIndex = attrCacheG.get(k);
					Branch ifBranch = currentElem.addIFElement("[if !supportAnnotations]", (short) 15);

					String tagName = (layout.useSpanAnchors || flagL0b) ? "SPAN" : "a";
					Element refElem = ifBranch.addElement(tagName);
					//add class
					refElem.addAttribute("class", "msocomanchor");
					//add id
					refElem.addAttribute("id", "_anchor_" + Integer.toString((attrCacheG.get(k) + 1)));
					//add onmouseover, onmouseout
					String onmouseover = "msoCommentShow('_anchor_" + Integer.toString((annotationIndex + 1)) + "',"
							+ "'_com_" + Integer.toString((annotationIndex + 1)) + "')";
					refElem.addAttribute("onmouseover", onmouseover);
					String onmouseout = "msoCommentHide('_com_" + Integer.toString((annotationIndex + 1)) + "')";
					refElem.addAttribute("onmouseout", onmouseout);
					//add href
					String href = "#_mso_" + Integer.toString((annotationIndex + 1));
					refElem.addAttribute("href", href);
					//add text
					String annotationLabel = commentLabels.get(annotationIndex);
					if (annotationLabel == null) {
						annotationLabel = "u";
					}
					String annotationRef = "[" + annotationLabel + Integer.toString(annotationIndex + 1) + "]";
					refElem.addText(annotationRef);

					// A matched end is dropped from bookmarkEnds2, attrCacheG and sortedOffsets
					// together. k stays put because the list shifted down.
					Long tmpLong = bookmarkEnds2.remove(k);
					attrCacheG.remove(k);
					sortedOffsets.remove(tmpLong);

					endCount--;
				} else {
					k++;
				}
			}
			// Entries in bookmarkEnds4 are matched against charPosition but are not removed here.
			for (k = 0; k < pendingEndCount; k++) {
				if (charPosition == bookmarkEnds4.elementAt(k)) {
					int annotationIndex = attrCacheE.get(k);
					Element refElem = currentElem.addIFElement("[if !supportAnnotations]", (short) 15)
							.addElement("a");
					//add class
					refElem.addAttribute("class", "msocomanchor");
					//add id
					refElem.addAttribute("id", "_anchor_" + Integer.toString((annotationIndex + 1)));
					//add onmouseover, onmouseout
					String onmouseover = "msoCommentShow('_anchor_" + Integer.toString((annotationIndex + 1)) + "',"
							+ "'_com_" + Integer.toString((annotationIndex + 1)) + "')";
					refElem.addAttribute("onmouseover", onmouseover);
					String onmouseout = "msoCommentHide('_com_" + Integer.toString((annotationIndex + 1)) + "')";
					refElem.addAttribute("onmouseout", onmouseout);
					//add href
					String href = "#_mso_" + Integer.toString((annotationIndex + 1));
					refElem.addAttribute("href", href);
					//add text
					String annotationLabel = commentLabels.get(annotationIndex);
					if (annotationLabel == null) {
						annotationLabel = "u";
					}
					String annotationRef = "[" + annotationLabel + Integer.toString(annotationIndex + 1) + "]";
					refElem.addText(annotationRef);
				}
			}
		}
		// currentElem is never reassigned, so the caller's element comes back unchanged.
		return currentElem;
	}

	/**
	 * 将当前偏移位置输出的批注的结束标签，因为有可能批注的范围为空字符串，所以还会输出相关的anchor,
	 * 
	 * @param elem
	 * @param charPosition
	 */
	private void writeCommentRangeEnd(Element elem, long charPosition) {
		Element currentElement = elem;
		// Only the head of the pending lists is examined, and the loop stops at the first comment
		// that does not start here. This handles ranges where the stored end equals charPosition
		// or charPosition plus one. Such a range encloses no text, so the reference and its anchor
		// are written together right away.
		if (commentStarts.size() > 0) {
			int tmpLen = commentStarts.size();
			while (tmpLen > 0) {
				if (charPosition == commentStarts.elementAt(0)) {
					if (charPosition == bookmarkStarts2.elementAt(0)
							|| charPosition == bookmarkStarts2.elementAt(0) - 1) {

						int annotationIndex = attrCacheH.get(0);
						Element referenceElement;
						if (layout.useSpanAnchors || flagL0b) {
							referenceElement = currentElement.addElement("SPAN");
						} else {
							referenceElement = currentElement.addElement("a");
						}
						DefaultIValue annotation_attrs = new DefaultIValue();
						Attribute attribute = new CompoundAttribute("style", annotation_attrs);

						String tmpLabel = commentLabels.get(annotationIndex);
						if (tmpLabel == null) {
							tmpLabel = "u";
						}
						annotation_attrs.addAttribute("mso-comment-reference",
								tmpLabel + "_" + Integer.toString(annotationIndex + 1));
						// The calendar is created once and reused for every comment date.
						if (this.calendar == null) {
							this.calendar = Calendar.getInstance();
						}
						// commentDates is indexed by annotation index, not by position in the
						// pending lists.
						annotation_attrs.addAttribute("mso-comment-date",
								BookmarkSupport.formatDate(commentDates.get(annotationIndex), true,
										calendar));
						referenceElement.add(attribute);

						Element commentRef = currentElement
								.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
						//add class
						commentRef.addAttribute("class", "msocomanchor");
						//add id
						commentRef.addAttribute("id", "_anchor_" + Integer.toString((annotationIndex + 1)));
						//add onmouseover, onmouseout
						String onmouseover = "msoCommentShow('_anchor_" + Integer.toString((annotationIndex + 1)) + "',"
								+ "'_com_" + Integer.toString((annotationIndex + 1)) + "')";
						commentRef.addAttribute("onmouseover", onmouseover);
						String onmouseout = "msoCommentHide('_com_" + Integer.toString((annotationIndex + 1)) + "')";
						commentRef.addAttribute("onmouseout", onmouseout);
						//add href
						String href = "#_mso_" + Integer.toString((annotationIndex + 1));
						commentRef.addAttribute("href", href);
						//add text
						String annotationLabel = commentLabels.get(annotationIndex);
						if (annotationLabel == null) {
							annotationLabel = "u";
						}
						String annotationText = "[" + annotationLabel + Integer.toString(annotationIndex + 1) + "]";

						commentRef.addText(annotationText);

						commentStarts.remove(0);
						bookmarkStarts2.remove(0);
						attrCacheH.remove(0);

						tmpLen--;
						continue;
					}
				}

				break;
			}
		}
	}

	/**
	 * 生成空格
	 * 
	 * @param elem
	 */
	private void writeSpaceRun(Element elem) {
		// mso-spacerun keeps the single space from being collapsed by HTML whitespace rules.
		Element childElem = elem.addElement("SPAN");
		DefaultIValue spacerun_attrs = new DefaultIValue();
		spacerun_attrs.setQuoteStrategy(2);
		spacerun_attrs.addAttribute("mso-spacerun", "yes");
		CompoundAttribute attribute = new CompoundAttribute("style", spacerun_attrs);
		childElem.add(attribute);
		childElem.addText(" ");
	}

	/**
	 * 为所有在当前位置之后结束的批注输出延续标记，再输出文本
	 * 
	 * @param elem
	 * @param charPosition
	 * @param belongTo
	 * @param label
	 * @return
	 */
	private Element writeCommentContinuation(Element elem, long charPosition, Element2 belongTo, String label) {
		Element currentElem = elem;
		// Every comment whose end lies after charPosition nests another SPAN, so the text lands in
		// the innermost one. The continuation value is the annotation index plus one.
		int tmpLen = bookmarkEnds2.size();
		if (tmpLen > 0) {
			for (int k = 0; k < tmpLen; k++) {
				if (charPosition < bookmarkEnds2.elementAt(k)) {
					currentElem = currentElem.addElement("SPAN");

					DefaultIValue annotation_attrs = new DefaultIValue();
					Attribute attribute = new CompoundAttribute("style", annotation_attrs);
					annotation_attrs.addAttribute("mso-comment-continuation",
							Integer.toString(attrCacheG.get(k) + 1));
					currentElem.add(attribute);
				}
			}
		}

		// With a null label, only the continuation spans are added. Failures while writing the run
		// are logged, and the spans built so far are still returned.
		if (label != null) {
			try {
				writeFieldText(currentElem, belongTo, charPosition, label);
			} catch (Exception e) {
				FcShapeLayout.logException(e);
			}
		}

		return currentElem;
	}

	/**
	 * 删除position=charPosition的OLE_LINK
	 * 
	 * @param charPosition
	 */
	private void removeOleLinks(long charPosition) {
		int k = 0;
		try {
			// bookmarkNames2, bookmarkStarts3 and bookmarkEnds3 are parallel. Only bookmarks
			// ending at charPosition whose names start with "OLE_LINK" are removed.
			while (k < bookmarkEnds3.size()) {
				if (bookmarkEnds3.elementAt(k) == charPosition
						&& bookmarkNames2.elementAt(k).startsWith("OLE_LINK")) {
					bookmarkNames2.removeElementAt(k);
					bookmarkStarts3.removeElementAt(k);
					bookmarkEnds3.removeElementAt(k);
				} else {
					k++;
				}
			}

			// trackChanges is cleared once no bookmarks of this kind remain.
			if (bookmarkEnds3.size() == 0) {
				trackChanges = false;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 将文本输入为HTML
	 * 
	 * @param elem
	 * @param attr
	 * @param charPosition
	 * @param currentText
	 * @param usesMajorFontForNonFarEast
	 */
	private void writeTextRun(Element elem, AttributeSet2 attr, long charPosition, String currentText,
			boolean usesMajorFontForNonFarEast) {
		boolean simpleHtmlFormat = false;

		// For a symbol font, each character gets its own SPAN, and the method returns without the
		// normal text path.
		if (AttributeUtil.hasAttribute(attr, 109, document)) {
			String symbolName = this.styleHelper.getReplaceFontName(attr);
			if (FontUtil.isSymbolFont(symbolName)) {
				Element currentElem = null;
				int n = currentText.length();
				for (int j = 0; j < n; j++) {
					currentElem = elem.addElement("SPAN");
					DefaultIValue charTypeAtts = new DefaultIValue();
					charTypeAtts.setQuoteStrategy(2);
					charTypeAtts.addAttribute("mso-char-type", "symbol");
					charTypeAtts.addAttribute("mso-symbol-font-family", symbolName);
					CompoundAttribute attribute = new CompoundAttribute("style", charTypeAtts);
					currentElem.add(attribute);
					char currentChar = currentText.charAt(j);

					// 符号字体的私有区字符映射回单字节区
					if (currentChar >= 0xF020 && currentChar <= 0xF0FF) {
						currentChar = (char) (currentChar - 0xF000);
					}
					// A space goes through writeSpaceRun so it survives inside the symbol span.
					if (currentChar == ' ') {
						writeSpaceRun(currentElem);
					} else {
						currentElem.addText(String.valueOf(currentChar));
					}
				}
				return;
			}
		}

		boolean hasTab = containsTab(currentText);
		// Floating objects of the current paragraph are written before tabbed text only while
		// bookmarkStarts4 is null.
		if (hasTab && bookmarkStarts4 == null) {
			writeFloatingObjects(this.currentParagraph);
		}

		// -1 means the run has no -630 attribute.
		int lbcOperand = -1;
		if (AttributeUtil.hasAttribute(attr, -630, document)) {
			lbcOperand = styleHelper.getLBCOperand(attr);
		}

		if (hasTab) {
			writeTabbedText(charPosition, currentText, elem, attr, usesMajorFontForNonFarEast, lbcOperand);
		} else {
			// Plain text in a symbol Latin font is written in the simple format unless the major
			// font is used for non-Far-East text.
			if (!usesMajorFontForNonFarEast && FontUtil.isSymbolFont(styleHelper.getLatinNameForFC(attr))) {
				simpleHtmlFormat = true;
			}
			writeText(elem, currentText, simpleHtmlFormat, lbcOperand);
		}

	}

	/**
	 * 按域拆分文本后输出
	 * 
	 * @param elem
	 * @param belongTo
	 * @param charPosition
	 * @param currentText
	 */
	@SuppressWarnings("static-access")
	private void writeFieldText(Element elem, Element2 belongTo, long charPosition, String currentText) {
		// The field range covers the text: start plus its length.
		long tempPos = charPosition + currentText.length();

		// deal with field if there is any
		fieldNames2 = BookmarkSupport.splitAtPositions(currentText, charPosition, tempPos, sortedOffsets);
		if (fieldNames2 == null) {
			fieldNames2 = new Vector<String>();
		}
		// A null or single-piece split still leaves the whole text in fieldNames2, so
		// writeFieldRuns always has something to write.
		if (fieldNames2.size() < 2) {
			fieldNames2.addElement(currentText);
		}

		// Bookmarks are checked before the field runs are written.
		this.checkMarkedOffsets();
		this.writeFieldRuns(elem, belongTo, charPosition, tempPos);
		// The list is cleared so the next call starts empty.
		fieldNames2.clear();
	}



	/**
	 * Writes one style rule, writing its base style first. styleTableMark records styles already
	 * written and is set before recursing, which stops base-style cycles. Style 10 is never
	 * written, and 4095 stands for "no base style". Exceptions are logged and may leave a partly
	 * written rule.
	 */
	@SuppressWarnings("unchecked")
	private void writeStyleDefinition(int currentStyle, byte[] styleTableMark, String[] styleNames,
			IntObjectMap styleMappings, short[] elemAttr) {
		try {
			if (styleTableMark[currentStyle] > 0 || currentStyle == 10) {
				return;
			}
			styleTableMark[currentStyle] = 1;
			// styleNames entries start with a digit giving the style kind. The stored name drops
			// that digit.
			String tmpName = styleNames[currentStyle].substring(1);
			styleMappings.put(currentStyle, tmpName);
			short[] defAttrs = (short[]) table.getCellObjectForFC(50,
					currentStyle + 2);
			ESimpleAttributeSet currentAttrSet = new ESimpleAttributeSet(defAttrs);
			fontCache.put(currentStyle, currentAttrSet);

			int baseStyle;
			if (currentStyle == 0) {
				this.layout.normalStyleAttrs = currentAttrSet;
			}
			baseStyle = styleHelper.getBasedStyle(defAttrs);

			// A style based on itself is treated as having no base.
			if (baseStyle == currentStyle) {
				baseStyle = 4095;
			}
			// rowIndex bounds the valid style indices. An out-of-range base falls back to the
			// default attributes.
			if ((baseStyle > -1) && (baseStyle < rowIndex)) {
				if (styleTableMark[baseStyle] == 0) {
					writeStyleDefinition(baseStyle, styleTableMark, styleNames, styleMappings, elemAttr);
				}

				layout.baseStyleAttrs = (baseStyle == 10) ? layout.defaultAttrs
						: (AttributeSet2) fontCache.get(baseStyle);
			} else {

				layout.baseStyleAttrs = layout.defaultAttrs;
				baseStyle = 4095;
			}
			// A next style outside 0 to rowIndex-1 is replaced by the style itself, so no
			// mso-style-next is written.
			int nextStyle = ShortTableSearch.findValue(defAttrs, -12);
			if (nextStyle < 0 || nextStyle >= rowIndex) {
				nextStyle = currentStyle;
			}

			// 48 is the character '0'. Odd kinds are paragraph styles, and kinds 2 and 3 get
			// mso-style-update auto.
			int styleKind = styleNames[currentStyle].charAt(0) - 48;
			boolean isParagraphStyle = (styleKind % 2) != 0;

			int builtinStyleId = styleHelper.getStyleID(defAttrs);
			String styleName = null;
			IntObjectMap openStyleIds = null;
			// Built-in ids from 0 to 332 use built-in names. If no name is found, the method
			// returns after the style is already marked and cached. Other styles are numbered
			// "style1", "style2" and so on.
			if(builtinStyleId>=0 && builtinStyleId<333){
				styleName = this.layout.getStyleName(builtinStyleId);
				if (styleName==null){
					return;
				}
				openStyleIds = this.layout.styleClassNames;
			} else {
				styleName = "style" + Integer.toString(++indentLevel);
				openStyleIds = this.layout.styleClassNames;
			}
			openStyleIds.put(currentStyle, styleName);

			// Paragraph styles default to a p, li and div selector. Ids 1 to 6, 0x60 and 0x65 keep
			// the bare name, and 0x5e becomes "p".
			if (isParagraphStyle) {
				if (builtinStyleId == 0x5e) {
					styleName = "p";
				} else if (builtinStyleId == 1 || builtinStyleId == 2 || builtinStyleId == 3
						|| builtinStyleId == 4 || builtinStyleId == 5 || builtinStyleId == 6
						|| builtinStyleId == 0x60 || builtinStyleId == 0x65) {
				} else {
					styleName = "p." + styleName + ", " + "li." + styleName + ", " + "div." + styleName;
				}
			} else {
				if (builtinStyleId == 0x55) {
					styleName = "a:link, span." + styleName;
				} else if (builtinStyleId == 0x56) {
					styleName = "a:visited, span." + styleName;
				} else if (!(builtinStyleId == 0x57 || builtinStyleId == 0x58 || builtinStyleId == 0x5f
						|| builtinStyleId == 0x61 || builtinStyleId == 0x62 || builtinStyleId == 0x63
						|| builtinStyleId == 0x64 || builtinStyleId == 0x66 || builtinStyleId == 0x67 || builtinStyleId == 0x68)) {
					styleName = "span." + styleName;
				}
			}

			Element element_style = this.bodyElement2.addSpeicalElement(styleName, (short) 20);
			DefaultIValue style_attrs = null;
			// A character style with a written character parent copies that parent's CSS. Border,
			// shading and background properties are dropped from the copy.
			if (isParagraphStyle || baseStyle == 4095 || baseStyle == 0x0a) {
				style_attrs = new DefaultIValue(true);
			} else {
				DefaultIValue parent_style_attrs = (DefaultIValue) layout.charStyleValues.get(baseStyle);
				if (parent_style_attrs == null) {
					style_attrs = new DefaultIValue(true);
				} else {
					style_attrs = new DefaultIValue(parent_style_attrs); //Don't handle border here.
					style_attrs.setCSS(true);
					Attribute attribute = null;
					for (int i = 0; i < style_attrs.size(); i++) {
						attribute = style_attrs.getAttribute(i);
						String attrName = attribute.getName();

						if (attrName.equalsIgnoreCase("border") || attrName.equalsIgnoreCase("border-top")
								|| attrName.equalsIgnoreCase("border-left")
								|| attrName.equalsIgnoreCase("border-bottom")
								|| attrName.equalsIgnoreCase("border-right")
								|| attrName.equalsIgnoreCase("border-color")
								|| attrName.equalsIgnoreCase("border-width")
								|| attrName.equalsIgnoreCase("mso-border-top-alt")
								|| attrName.equalsIgnoreCase("mso-border-left-alt")
								|| attrName.equalsIgnoreCase("mso-border-bottom-alt")
								|| attrName.equalsIgnoreCase("mso-border-right-alt")
								|| attrName.equalsIgnoreCase("mso-border-color-alt")
								|| attrName.equalsIgnoreCase("mso-border-width-alt")
								|| attrName.equalsIgnoreCase("mso-border-shadow")
								|| attrName.equalsIgnoreCase("background")
								|| attrName.equalsIgnoreCase("mso-shading") || attrName.equalsIgnoreCase("mso-pattern")) {
							style_attrs.remove(attribute);
							// Steps back so the attribute that shifted into slot i is not skipped.
							i--;
						}
					}
				}
			}

			if (styleKind == 2 || styleKind == 3) {
				style_attrs.replaceAttribute("mso-style-update", "auto");
			}

			if (builtinStyleId >= 333) {
				String builtinStyleName = styleNames[currentStyle].substring(1);
				style_attrs.replaceAttribute("mso-style-name", "\""
						+ DefaultIValue.escapeAttributeEntities(builtinStyleName, true, charsetEncoder) + "\"");
			}

			String strConvBasedStyle;
			// A style with no base gets an empty mso-style-parent. Bases 0 and 10 get no parent
			// property.
			if (baseStyle == 4095) {
				strConvBasedStyle = "";
				style_attrs.replaceAttribute("mso-style-parent", strConvBasedStyle);
			} else if (baseStyle != 0 && baseStyle != 10) {
				strConvBasedStyle = (String) styleMappings.get(baseStyle);
				if (strConvBasedStyle != null && strConvBasedStyle.length() > 0) {
					strConvBasedStyle = "\"" + DefaultIValue.escapeAttributeEntities(strConvBasedStyle, true, charsetEncoder) + "\"";
					style_attrs.replaceAttribute("mso-style-parent", strConvBasedStyle);
				}
			}
			if (nextStyle != currentStyle && nextStyle != 10) {
				strConvBasedStyle = (String) styleMappings.get(nextStyle);
				if (strConvBasedStyle != null && strConvBasedStyle.length() > 0) {
					strConvBasedStyle =  "\"" + DefaultIValue.escapeAttributeEntities(strConvBasedStyle, true, charsetEncoder) + "\"";
					style_attrs.replaceAttribute("mso-style-next", strConvBasedStyle);
				}
			}

			if (isParagraphStyle) {
				layout.writeParagraphFormat(currentAttrSet, style_attrs);
				layout.writeParagraphStyle(currentAttrSet, style_attrs, builtinStyleId, elemAttr);
			} else {
				layout.writeCharacterStyle(currentAttrSet, style_attrs, builtinStyleId);
				// Only character styles are kept, so that derived character styles can copy them.
				layout.charStyleValues.put(currentStyle, style_attrs);
			}

			// An empty style attribute is not written.
			if (style_attrs.size() > 0) {
				style_attrs.setEscapeText(false);
				style_attrs.setQuoteStrategy(2);
				Attribute attribute_style = new CompoundAttribute("style", style_attrs);
				element_style.add(attribute_style);
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}



	/**
	 * 输出一个tab
	 * 
	 * @param width
	 * @param parent
	 * @param cnt
	 * @param textRunAttr
	 * @param usesMajorFontForNonFarEast
	 */
	private void writeTabRun(float width, Element parent, int cnt, AttributeSet2 textRunAttr,
			boolean usesMajorFontForNonFarEast) {

		// Sets lang to EN-US only when the parent has no lang yet.
		if (parent.attributeValue("lang") == null) {
			parent.addAttribute("lang", "EN-US");
		}

		// In append mode at depth 2, the tab is wrapped in a span hidden on screen and gets no
		// leader text.
		if (appendMode && depth == 2) {
			parent = parent.addElement("SPAN");
			DefaultIValue run_atts = new DefaultIValue();
			run_atts.setQuoteStrategy(2);
			run_atts.addAttribute("display", "none");
			run_atts.addAttribute("mso-hide", "screen");
			CompoundAttribute ca = new CompoundAttribute("style", run_atts);
			parent.add(ca);
		}
		Element str = parent.addElement("SPAN");
		DefaultIValue atts_tab = new DefaultIValue();
		String runID = layout.getLeaderName(cnt);
		atts_tab.addAttribute("mso-tab-count", "1 " + runID);
		atts_tab.setQuoteStrategy(2);
		CompoundAttribute ca_run = new CompoundAttribute("style", atts_tab);
		str.add(ca_run);

		if (!appendMode || depth != 2) {
			String fontName = styleHelper.getLatinNameForFC(textRunAttr, layout.paraAttributes);
			if (usesMajorFontForNonFarEast && AttributeUtil.hasAttribute(textRunAttr, -58, document)
					&& styleHelper.isFarEastScript(textRunAttr)) {
				fontName = styleHelper.getAsiaNameForFC(textRunAttr, layout.paraAttributes);
			}
			int ratio = 1;
			// Leader text for "宋体" and "Courier New" is sized with twice the font size.
			if (fontName.equals("宋体") || fontName.equals("Courier New")) {
				ratio = 2;
			}
			if (cnt > 0 && cnt < 5) {
				str.addText(leaderText(width, cnt, ratio * styleHelper.getFontSize(
						textRunAttr, layout.paraAttributes)), false);
			} else {
				str.addText(leaderText(width, cnt, ratio * styleHelper.getFontSize(
						textRunAttr, layout.paraAttributes)));
			}
		}
		str.addText(" ", false);
	}

    private emo.commonobj.IntList attrCache2;

    private emo.commonobj.IntList intBuffer;

    private boolean emitEmptyParagraph;

    private boolean hasFields;

    private emo.commonobj.IntList bodyBuffer = new emo.commonobj.IntList();

    private boolean hasBookmarks;

    private boolean fieldFlag;

    private int bookmarkIndex;

    private boolean hasPendingAttr;

    private emo.interfaces.ss.CellAttrSource attrSource;

    private emo.commonobj.IntList footnoteIndexes = new emo.commonobj.IntList();

    private boolean pendingStyle;

    private ParagraphElement currentParagraph2;

    private boolean pendingCellMark;

    /**
     * The int hasFields parameter shadows the boolean field of the same name and is only passed on
     * to appendTextRun.
     */
    private void writeText(Element parent, String text, boolean isClosingTag, int hasFields) {
        // Only at depth 0. A pending comment mark wins over a pending cell mark and discards the
        // incoming text. Only one of the two flags is consumed per call.
        if (depth == 0 && (commentPending || pendingCellMark)) {
            if (commentPending) {
                Element element = parent.addElement("SPAN");

                DefaultIValue value = new DefaultIValue();
                value.addAttribute("mso-special-character", "comment");
                element.add(new CompoundAttribute("style", value));

                element.addText(" ");
                commentPending = false;
            } else if (pendingCellMark) {
                pendingCellMark = false;

                // A lone character 7 is dropped. Any other text goes through the normal path,
                // because the flag is already cleared.
                if (text.length() != 1 || text.charAt(0) != 7) {
                    writeText(parent, text, isClosingTag, hasFields);
                }
            }

            return;
        }

        if (isClosingTag) {
            // Map symbol-font private-use characters to their ASCII equivalents
            int len = text.length();

            textBuffer.clear();
            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                // Only when isClosingTag is true. Example: 0xF041 becomes 0x41. Characters outside
                // 0xF020 to 0xF0FF pass through unchanged.
                if (c >= 0xf020 && c <= 0xf0ff) {
                    c -= 0xf000;
                    textBuffer.appendChar(c);
                } else {
                    textBuffer.appendChar(c);
                }
            }
            if (len > 0) {
                text = textBuffer.toString();
                textBuffer.clear();
            }
        }

        int index = text.indexOf(' ');
        if (index >= 0) {
            int current = 0;
            int len = text.length();
            while (index >= 0 && current < len) {
                // The piece before a space can be empty, as with a leading space.
                writeText(parent, text.substring(current, index), hasFields);

                current = index + 1;
                if (current != len) {
                    char c = text.charAt(current);
                    if (c == ' ') {
                        current++;
                        while (current < len && text.charAt(current) == ' ')
                            current++;

                        Element element = parent.addElement("SPAN");
                        DefaultIValue value = new DefaultIValue();
                        value.setQuoteStrategy(2);
                        value.addAttribute("mso-spacerun", "yes");
                        element.add(new CompoundAttribute("style", value));
                        // Example: for "a   b", index is 1 and current ends at 4. The span gets
                        // the first two spaces and the next line adds the third, so the span
                        // carries the whole run.
                        element.addText(text.substring(index, current - 1));

                        element.addText(" ", false);

                    } else {
                        // A single space is written plainly. The exception is the first one after
                        // hasFootnotes is set, which goes through writeSpaceRun and clears the
                        // flag.
                        if (hasFootnotes) {
                            writeSpaceRun(parent);
                            hasFootnotes = false;
                        } else
                            parent.addText(" ", false);
                    }
                } else {
                    if (hasFootnotes) {
                        writeSpaceRun(parent);
                        hasFootnotes = false;
                    } else
                        parent.addText(" ", false);

                    break;
                }
                index = text.indexOf(' ', current);
            }

            // A trailing space ends the loop with current equal to len, so nothing is left to
            // append.
            if (current >= len) {
                return;
            }
            text = text.substring(current, len);
        }

        writeText(parent, text, hasFields);
    }

    private void writeHead() {
        // Add link(s) to external stylesheet(s)

        Object extStyleFiles = workbook.getDoorsSheet(600001).getDoorsUnit(17, 2);
        if (extStyleFiles != null) {
            String[] filePaths = (String[]) extStyleFiles;
            int count = filePaths.length;
            for (int i = 0; i < count; i++) {
                String filePath = filePaths[i];
                if (HtmlUtils.isNotEmpty(filePath) && (new File(filePath)).exists()) {
                    Element element = headElement.addElement("link");
                    element.addAttribute("rel", "stylesheet");
                    element.addAttribute("type", "text/css");
                    element.addAttribute("MEDIA", "all");

                    // Only spaces are percent-encoded, and the encoded path is stored back into
                    // filePaths.
                    filePaths[i] = filePath.replaceAll(" ", "%20");
                    element.addAttribute("href", filePaths[i]);
                }
            }
        }

        // Set up top-level styles
        bodyElement2 = headElement.addElement("STYLE").addIFComment("");

        // Find the highest style index in use, then write the style definitions

        String[] hcStyleNames = (String[]) table.getCellObjectForFC(50, 0);
        int[] hcStyles = (int[]) sysSheet.getCellObjectForFC(19, 4);
        int styleCount = hcStyles.length;

        int nameCount = hcStyleNames.length;
        for (int i = 0; i < styleCount; i++) {
            int index = hcStyles[i];
            // Only indexes below nameCount can raise rowIndex. After the increment rowIndex is at
            // most nameCount, so the definition loop never reaches past the end of hcStyleNames.
            // Any earlier value of rowIndex acts as a lower bound.
            if (index < nameCount && rowIndex < index)
                rowIndex = index;
        }
        // Turns the highest index into a count. If no index qualifies and rowIndex was 0, the
        // count is 1.
        rowIndex++;

        byte[] styles = new byte[rowIndex];
        // About four thirds of the count, for example 30 gives 120 / 3 + 1 = 41.
        int tableCapacity = (rowIndex << 2) / 3 + 1;
        layout.styleMap = new IntObjectMap(tableCapacity);
        IntObjectMap outlineStyleNames = new IntObjectMap(tableCapacity);

        short[] outlineStyle = null;
        // If several styles have ID 94, the last one in hcStyles wins.
        for (int i = 0; i < styleCount; i++) {
            short[] infoN = (short[]) table.getCellObjectForFC(50, hcStyles[i] + 2);
            if (styleHelper.getStyleID(infoN) == 94) {
                outlineStyle = infoN;
            }
        }


        // Definitions follow ascending style index, not hcStyles order. An index listed twice is
        // written twice.
        for (int i = 0; i < rowIndex; i++) {
            for (int j = 0; j < styleCount; j++) {
                if (i == hcStyles[j]) {
                    writeStyleDefinition(i, styles, hcStyleNames, outlineStyleNames, outlineStyle);
                }
            }
        }

        writeListStyles();
    }

    /**
     * Writes one text element as ruby, composite characters, a note reference,
     * an embedded object or plain text runs.
     */
    private void writeElement(Element parent, Element2 element, long elementStart, String text) throws Exception {
        AttributeSet2 attr = element.getAttributes();

        boolean specialText = false;
        boolean endnote = false;

        int specialChar = styleHelper.getAutoshape(attr);

        if (styleHelper.getPinYin(attr) != null)
            writeRuby(parent, attr, text);
        else if (styleHelper.getCircledCharStyle(attr) > 0)
            writeCompositeText(parent, attr, text, 0);
        else if (styleHelper.isUnitedChar(attr))
            writeCompositeText(parent, attr, text, 1);
        else {

            // Check for footnotes and endnotes

            specialText = AttributeUtil.hasAttributeValue(attr, 16040, 2, document);
            // Value 2 of attribute 16040 is tested first, and value 1 only when 2 is absent.
            // writeNotes receives whether value 2 matched.
            if (!specialText)
                endnote = AttributeUtil.hasAttributeValue(attr, 16040, 1, document);
            if (specialText || endnote) {
                writeNoteReference(parent, element, text, elementStart, specialText);
                return;
            }


            // Any value other than -2 ends the element here, even when no shape is found, so the
            // element's text is never written.
            if (specialChar != -2) {
                ShapeObject so = (ShapeObject) table.getCellObjectForFC(49, specialChar);
                if (so != null) {
                    Element parent2 = parent;

                    boolean isPictureWrapped2 = so.getLayoutType() == 6;

                    if (isPictureWrapped2) {
                        parent2 = addStyledElement(parent, attr, false, false);
                    }

                    writeObject(parent2, so);
                }
                return;
            }


            // Write object or shape (if any)
            boolean hasDrawing = false;

            if (fixedLayout2) {

                int at = styleHelper.getTarget(attr);

                if (at > 0) {
                    ShapeObject shapeObject = BookmarkSupport.findShapeObject(table, document, at, elementStart);
                    if (shapeObject != null) {
                        boolean isPictureWrapped2 = shapeObject.getLayoutType() == 6;

                        if (isPictureWrapped2) {
                            // parent is replaced, so text written later in this method also lands
                            // inside the styled element.
                            parent = addStyledElement(parent, attr, false, false);
                        }

                        writeObject(parent, shapeObject);
                    }
                }
            }

            if (layout.paraAttributes != null
                    && styleHelper.getParaSpecialType(layout.paraAttributes) == -48) {
                int ootType = styleHelper.getParaWorkTable(layout.paraAttributes);
                SheetTableView ss = (SheetTableView) table.getCellObjectForFC(91, ootType);
                if (ss != null) {
                    ShapeObject so = new SolidObject(table, 17, 1, null, null);
                    so.setDataByPointer(ss);
                    so.setSize(ss.getWPWidth(), ss.getWPHeight());

                    byte lt = 6;

                    // The table gets layout 6 and a styled wrapper, unless isNeedRaoPai holds,
                    // which gives layout 0 with no wrapper.
                    if (styleHelper.isNeedRaoPai(layout.paraAttributes)) {
                        lt = 0;
                    }
                    else {
                        parent = addStyledElement(parent, attr, false, false);
                    }

                    so.setLayoutType(lt);

                    writeObject(parent, so);

                    hasDrawing = true;
                }


            }

            // If page break needed, add it first
            if (fieldFlag) {
                // The break consumes the first character of text, so text must not be empty here.
                // elementStart advances with it so offsets match the shortened text. The break
                // goes into the new styled element that replaces currentParent, and clearing
                // fieldFlag limits it to one element.
                fieldFlag = false;
                hasFields = true;

                Element parent2 = currentParent;
                currentParent = addStyledElement(parent2, attr, false, false);

                Element pageBreak = currentParent.addElement("BR");
                pageBreak.addAttribute("clear", "all");

                DefaultIValue value = new DefaultIValue();
                value.setQuoteStrategy(2);
                value.addAttribute("page-break-before", "always");
                pageBreak.add(new CompoundAttribute("style", value));

                text = text.substring(1);
                elementStart++;
            }

            // A pending attribute writes only a paragraph, with a space unless emitEmptyParagraph
            // or hasDrawing is set, and the text is skipped.
            if (hasPendingAttr) {
                Element element1 = addStyledElement(parent, attr, false, true);
                if (emitEmptyParagraph || hasDrawing) {
                    element1.addElement(new QName("p", fileHelper.namespace));
                } else {
                    Element element2 = element1.addElement(new QName("p", fileHelper.namespace));
                    element2.addText(" ");
                }

                return;
            }

            int len = text.length();

            boolean trailingNewline = false;
            // Only with hasBookmarks is one trailing newline, carriage return or form feed
            // stripped. len shrinks with it so both stay in step for writeTextRuns.
            if (hasBookmarks && len > 0) {
                if (text.endsWith(TextConstants.newlineString) || text.endsWith(TextConstants.carriageReturnString) || text.endsWith(TextConstants.formFeedString)) {
                    trailingNewline = true;
                    len--;
                    text = text.substring(0, len);
                }
            }

            writeTextRuns(parent, element, elementStart, text, len, trailingNewline);
        }
    }

    private void writeEndnotes(Element parent) throws Exception {
        noteType = 2;


        Element endnotes = parent.addElement("DIV");

        DefaultIValue value = new DefaultIValue();
        value.addAttribute("mso-element", "endnote-list");
        endnotes.add(new CompoundAttribute("style", value));


        Branch element = endnotes.addIFElement("[if !supportEndnotes]", (short) 15);
        Element hr = element.addElement("BR");
        hr.addAttribute("clear", "all");
        hr = element.addElement("hr");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");


        // bookmarkIndex doubles as the loop counter. It is incremented before writeSection, so
        // numbering starts at 1. endnotes holds the endnoteCount notes the body collected.
        bookmarkIndex = 0;
        while (bookmarkIndex < endnoteCount) {
            endnoteAnchorPending = true;
            ComposeElement section = (ComposeElement) this.endnotes.get(bookmarkIndex++);

            writeSection(endnotes, section, bookmarkIndex);
        }
    }


    private void writeTabbedText(long cp, String text, Element parent, AttributeSet2 attr, boolean isClosingTag, int hasFields) {
        boolean special = false;


        // The symbol-font check is skipped only when isClosingTag is true and attribute -58 is set
        // on far-east script. In that case special stays false.
        if (!isClosingTag || !(AttributeUtil.isAttributeSet(attr, -58, document) && styleHelper.isFarEastScript(attr))) { // Symbol

            String fontname = styleHelper.getLatinNameForFC(attr);
            special = FontUtil.isSymbolFont(fontname);

        }

        // floatWidths needs an entry for every index reached while the cursor is inside the text,
        // and floatPositions needs one for every tab run written.
        if (bookmarkStarts4 != null) {

            short asset[] = styleHelper.getTabset(layout.paraAttributes);

            int len = text.length();
            int size = bookmarkStarts4.size();

            boolean wroteTab = false;
            long cursor = cp;
            long end = cp + len;
            for (int i = 0; i < size; i++) {
                Long tabPos = bookmarkStarts4.get(i);
                if (tabPos == null) {
                    continue;
                }
                if (cursor < end) {
                    long p = tabPos.longValue();

                    // Positions are consumed in list order. One below the cursor is skipped, and
                    // one at or past the end of the text writes nothing.
                    if (p > cursor && end > p) {
                        writeText(parent, text.substring((int) (cursor - cp), (int) (p - cp)), special, hasFields);
                        cursor = p;
                    }

                    float dx = floatWidths.get(i).floatValue();

                    if (cursor != p) {
                        continue;
                    }

                    // The character at the cursor is taken as the tab and skipped by cursor++
                    // without checking its value. Example: with cp 100, text "ab\tc" and a
                    // position of 102, "ab" is written, then a tab run, and cursor becomes 103, so
                    // "c" is written after the loop.
                    wroteTab = true;

                    if (asset != null) {
                        boolean found = false;

                        int count = AttributeUtil.getTabCount(asset);
                        for (int j = 0; j < count; j++) {
                            float tb = AttributeUtil.getTabPosition(asset, j);
                            // The first tab stop at or beyond dx supplies the tab type. If there
                            // is none, type 0 is used below.
                            if (tb >= dx) {
                                found = true;
                                writeTabRun(floatPositions.get(i).floatValue(), parent, AttributeUtil.getTabType(asset, j), attr, isClosingTag);
                                cursor++;
                                break;
                            }
                        }
                        if (found) { // 已找到
                            continue;
                        }
                    }


                    writeTabRun(floatPositions.get(i).floatValue(), parent, 0, attr, isClosingTag);

                    cursor++;
                }
            }

            if (wroteTab) {
                if (cursor < cp + len) {
                    writeText(parent, text.substring((int) (cursor - cp)), special, hasFields);
                }
            } else {
                writeText(parent, text, special, hasFields);
            }
            return;
        }
        int len = text.length();

        int last = 0;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // Without positions, each tab character becomes a type-0 run of the document default
            // tab width.
            if (c == 0x9) {
                if (i > last) {
                    writeText(parent, text.substring(last, i), special, hasFields);
                }
                last = i + 1;
                writeTabRun(styleHelper.getDocTab(document), parent, 0, attr, isClosingTag);
            }
        }

        if (last < len) {
            writeText(parent, text.substring(last, len), special, hasFields);
        }
    }

    /**
     * Swaps 22 and 23 and returns any other value unchanged, so two calls give the original.
     */
    private int flipAlignment(int newAlign) {
        if (newAlign == 22) {
            newAlign = 23;
        } else if (newAlign == 23) {
            newAlign = 22;
        }
        return newAlign;
    }

    private void writeSections(Element parent) throws Exception {
        /* 将所有section信息插入DOM结构中 */

        Object[] sections = sysSheet.getSingleRowObjectForFC(101);

        int i = 0;
        // The loop stops at sectionCount or the first null entry, so sections must be that long
        // unless a null comes first. Section numbers passed on start at 1.
        while (i < sectionCount && sections[i] != null) {

            boolean supportPages = MainControl.forEIOConvert;
            if (supportPages && i == 0) {

                // parent is replaced, so every section, not only the first, is written inside this
                // DIV.
                parent = parent.addElement("DIV");

                DefaultIValue value = new DefaultIValue();

                value.addAttribute("background",
                        (HtmlUtils.isNotEmpty(backgroundValue)) ? backgroundValue : "white");

                AttributeSet2 attr = ((ComposeElement) sections[0]).getAttributes();
                short[] paper = styleHelper.getSectionPaper(attr);

                float paperWidth = styleHelper.getPaperWidth(paper);
                float paperHeight = styleHelper.getPaperHeight(paper);

                int docType = styleHelper.getMultiPageType(document);

                // Types 3 and 4 halve the width. Type 2 halves the height when the margin
                // direction is 1, otherwise the width. For example, a width of 595pt becomes
                // 297.5pt.
                if ((docType == 4) ||
                        (docType == 3)) {
                    paperWidth /= 2;
                } else if (docType == 2) {
                    short[] margin = styleHelper.getSectionMargin(attr);
                    if (styleHelper.getMarginDirection(margin) == 1) {
                        paperHeight /= 2;
                    } else {
                        paperWidth /= 2;
                    }
                }

                // Zero or negative sizes are left out.
                if (paperWidth > 0) {
                    value.addAttribute("width", Float.toString(paperWidth) + "pt");
                }

                if (paperHeight > 0) {
                    value.addAttribute("height", Float.toString(paperHeight) + "pt");
                    // The fixed height is followed by auto!important and min-height, so the box is
                    // at least one paper height tall yet can grow.
                    value.addAttribute("height", "auto!important");
                    value.addAttribute("min-height", Float.toString(paperHeight) + "pt");
                }
                value.addAttribute("margin-left", "auto");
                value.addAttribute("margin-right", "auto");

                value.addAttribute("padding-top", "1pt");
                value.addAttribute("padding-bottom", "1pt");

                parent.add(new CompoundAttribute("style", value));

            } else if (!supportPages && i > 0) {
                // Without page support, a break precedes every section but the first. With page
                // support, no breaks are written.
                writeSectionBreak(parent, (ComposeElement) sections[i]);
            }

            ComposeElement section = (ComposeElement) sections[i];

            i++;

            writeSection(parent, section, i);
        }
    }

	private boolean skipScriptSplit;

	private int counter;

	/**
	 * Builds the table's style attribute from the sheet's table properties and returns the
	 * "mso-padding-alt" value, or null when no spacing was given or all four spacing values are
	 * zero or less. The style is attached in the finally block, so an exception still leaves
	 * whatever was collected so far on the table.
	 */
	private String buildTableStyle(Element tableElem, DoorsSheet doc, Worksheet table, int maxRowIdx, int[] spacing, AttributeSet2 as, Table od, boolean floating, boolean containsHiddenRow) {

		// 增加表的样式
		DefaultIValue tableStyle = new DefaultIValue();
		tableStyle.setQuoteStrategy(2);
		float tableMarginX = 0;
		int direction = 0;
		String msoPaddingAlt = null;

		Integer cellAttrValue;
		cellAttrValue = (Integer)doc.getCellObjectForFC(203, 10);
		if (cellAttrValue != null) {
			tableMarginX = BookmarkSupport.convertUnit(cellAttrValue) / 1000.0F;
		}

		try {
			direction = styleHelper.getDirection(as);
			if (direction == 1) {
				tableElem.addAttribute("dir", "rtl");
				tableStyle.addAttribute("mso-table-dir", "bidi");
			}

			if (!floating && maxRowIdx == 0) {
				tableStyle.addAttribute("margin-left", Float.toString(tableMarginX));
			}

			tableElem.addAttribute("border", Integer.toString(1));
			tableStyle.addAttribute("border", "none");

			// 获取单元格间距
			cellAttrValue = (Integer)doc.getCellObjectForFC(203, 0);
			// A null or zero spacing collapses the borders. The value -1 is written as 0pt, but it
			// still keeps separate borders.
			if (cellAttrValue != null && cellAttrValue.intValue() != 0) {
				float cellspacing = BookmarkSupport.convertUnit(cellAttrValue) / 1000.0F;
				if (cellAttrValue.intValue() == -1) {
					cellspacing = 0;
				}

				if (cellspacing >= 0) {
					tableStyle.addAttribute("mso-cellspacing", cellspacing + "pt");
					tableElem.addAttribute("cellspacing", Integer.toString(Math.round(cellspacing * Units.pixelsPerPoint)));
				}
			} else {
				// 无单元格间距时合并边框
				tableElem.addAttribute("cellspacing", "0");
				tableStyle.addAttribute("border-collapse", "collapse");
			}

			// 获取表布局模式
			cellAttrValue = (Integer)doc.getCellObjectForFC(203, 6);
			if (cellAttrValue != null) {
				if (cellAttrValue.intValue() == 0) {
					tableStyle.addAttribute("mso-table-layout-alt", "fixed");
				}
			}

			DCellAttr tableProp = attrSource.getCellAttr(table.getAttrIndex());
			if (tableProp == null) {
				tableProp = BookmarkSupport.getDefaultAttr(doc);
			}
			layout.applyTableAttr(tableStyle, tableProp, containsHiddenRow);
			writeFillBackground(tableStyle, attrSource.getCellAttr(table.getAttrIndex()));

			// 获取单元格文字到边框的间距，cell padding
			tableElem.addAttribute("cellpadding", "0");

			// 获取表格宽度
			cellAttrValue = (Integer)doc.getCellObjectForFC(203, 5);
			if (cellAttrValue != null) {
				int value = cellAttrValue;
				Integer unit = (Integer)doc.getCellObjectForFC(203, 8);
				// When the unit is 1, the width is a percentage in thousandths, so 50000 gives
				// "50.0%". Any other unit converts the value to points, and only positive values
				// are written.
				if (unit != null && unit.intValue() == 1) {
					float width = value / 1000.0F;
					// Caps the width at 600%.
					if (width > 600) {
						width = 600;
					}

					tableStyle.addAttribute("width", Float.toString(width) + "%");
					tableElem.addAttribute("width", Math.round(width) + "%");
				}

				else if (value > 0) {
					float width = BookmarkSupport.convertUnit(value) / 1000.0F;
					// Caps the width at 1584pt, and the HTML width is then given in pixels.
					if (width > 1584) {
						width = 1584;
					}

					tableStyle.addAttribute("width", Float.toString(width) + "pt");
					tableElem.addAttribute("width", Integer.toString(Math.round(width * Units.pixelsPerPoint)));
				}
			}

			// 获取表模板，暂时只支持间距
			if (spacing != null) {
				// Writes the spacing values in index order 0, 3, 2, 1. A value of zero or less is
				// written as "0pt".
				msoPaddingAlt = new StringBuffer().append(spacing[0] > 0 ? Float.toString(spacing[0] / 1000.0F) : "0").append("pt").append(" ")
				        .append(spacing[3] > 0 ? Float.toString(spacing[3] / 1000.0F) : "0").append("pt").append(" ").append(spacing[2] > 0 ? Float.toString(spacing[2] / 1000.0F) : "0")
				        .append("pt").append(" ").append(spacing[1] > 0 ? Float.toString(spacing[1] / 1000.0F) : "0").append("pt").toString();

				tableStyle.addAttribute("mso-padding-alt", msoPaddingAlt);
				// The attribute stays on the table even when all values are zero or less; only the
				// return value becomes null.
				if ((spacing[0] <= 0) && (spacing[1] <= 0) && (spacing[2] <= 0) && (spacing[3] <= 0)) {
					msoPaddingAlt = null;
				}
			}

			if (!floating && tableMarginX != 0 && maxRowIdx == 0) {
				tableStyle.addAttribute("margin-left", tableMarginX + "pt");
				// Tracks the smallest left margin seen in this section. writeSection resets it to
				// 0 after each regular section.
				layout.minMarginLeft = Math.min(layout.minMarginLeft, tableMarginX);
			}

			// 浮动表格的定位
			if (floating && Integer.valueOf(1).equals(doc.getCellObjectForFC(203, 11))) {
				tableElem.addAttribute("align", "left");
				byte odHAnchor = od.getHorAlignTo();
				tableStyle.addAttribute("mso-table-anchor-horizontal", (odHAnchor == 0) ? "margin" : ((odHAnchor == 1) ? "page" : "column"));
				byte odVAnchor = od.getVerAlignTo();
				tableStyle.addAttribute("mso-table-anchor-vertical", (odVAnchor == 0) ? "margin" : ((odVAnchor == 1) ? "page" : "paragraph"));
				byte odHType = od.getHorAlignType();
				String hValue;
				if (odHType == -1) {
					hValue = od.getX() / Units.pixelsPerPoint + "pt";
				} else {
					switch (odHType) {
					case 1:
						hValue = "center";
						break;
					case 2:
						hValue = "right";
						break;
					case 3:
						hValue = "inside";
						break;
					case 4:
						hValue = "outside";
						break;
					default:// 默认未指定或自动为left
						hValue = "left";
					}
				}

				tableStyle.addAttribute("mso-table-left", hValue);
				byte odVType = od.getVerAlignType();
				String vValue;
				// With anchor 2, the numeric Y offset is used whatever the alignment type. For
				// example, 72pt is written as "72.05pt".
				if (odVType == -1 || odVAnchor == 2) {
					vValue = od.getY() / Units.pixelsPerPoint + 0.05f + "pt";
				} else {
					switch (odVType) {
					case 1:
						vValue = "middle";
						break;
					case 2:
						vValue = "bottom";
						break;
					case 3:
						vValue = "inside";
						break;
					case 4:
						vValue = "outside";
						break;
					default:// 默认未指定或自动为top
						vValue = "top";
					}
				}

				tableStyle.addAttribute("mso-table-top", vValue);
				float top = od.getLevelLeft();
				// The margin is the distance less 2.25pt, so a 9pt distance gives a 6.75pt margin.
				// The same rule holds for all four sides.
				if (top > 0) {
					float ftop = top / Units.pixelsPerPoint;
					tableStyle.addAttribute("mso-table-lspace", ftop + "pt");
					tableStyle.addAttribute("margin-left", ftop - 2.25f + "pt");
				}

				top = od.getLevelRight();
				if (top > 0) {
					float ftop = top / Units.pixelsPerPoint;
					tableStyle.addAttribute("mso-table-rspace", ftop + "pt");
					tableStyle.addAttribute("margin-right", ftop - 2.25f + "pt");
				}

				top = od.getLevelUp();
				if (top > 0) {
					float ftop = top / Units.pixelsPerPoint;
					tableStyle.addAttribute("mso-table-tspace", ftop + "pt");
					tableStyle.addAttribute("margin-top", ftop - 2.25f + "pt");
				}

				top = od.getLevelDown();
				if (top > 0) {
					float ftop = top / Units.pixelsPerPoint;
					tableStyle.addAttribute("mso-table-bspace", ftop + "pt");
					tableStyle.addAttribute("margin-bottom", ftop - 2.25f + "pt");
				}

				if (!od.isAllowOverlap()) {
					tableStyle.addAttribute("mso-table-overlap", "never");
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			CompoundAttribute sa = new CompoundAttribute("style", tableStyle);
			tableElem.add(sa);
		}

		return msoPaddingAlt;
	}

	/**
	 * Splits the text into runs wherever a character's far-east script flag changes. Only the
	 * final run gets lastElement. Each run's offset is fileOffset plus its start index.
	 */
	private void writeTextRuns(Element writeTo, AttributeSet2 attrSet, long fileOffset, String text, int length, boolean lastElement) {
		boolean hasCJK = false;
		boolean cjkScript;

		// 判断是否是cjk脚本
		if (AttributeUtil.hasAttribute(attrSet, -58, document)) {
			cjkScript = styleHelper.isFarEastScript(attrSet);
		} else {
			// 否则使用缺省设置
			cjkScript = FontUtil.isDefaultFarEast();
		}

		int prev = 0;

		// 按字符的脚本类型把文本拆分成多段
		if (skipScriptSplit == false && length > 1) {
			boolean current = cjkScript;
			int i = 1;
			boolean prevcjkCS = FontUtil.isFarEastChar(text.charAt(0), cjkScript);
			for (; i < length; ++i) {
				current = FontUtil.isFarEastChar(text.charAt(i), cjkScript);
				if (current != prevcjkCS) {
					writeRun(writeTo, attrSet, fileOffset + prev, text.substring(prev, i), i - prev, false, prevcjkCS);
					prev = i;
					prevcjkCS = current;
					hasCJK = true;
				}
			}

			// hasCJK means a split happened, not that CJK text is present. With no split, the
			// whole text goes out as one run below.
			if (hasCJK == true) {
				writeRun(writeTo, attrSet, fileOffset + prev, text.substring(prev, length), length - prev, lastElement, prevcjkCS);
			}
		}

		if (hasCJK == false) {
			// Empty text gives a single run with the script flag false.
			writeRun(writeTo, attrSet, fileOffset, text, length, lastElement, (length > 0) ? FontUtil.isFarEastChar(text.charAt(0), cjkScript) : false);
		}
	}

	/**
	 * Writes one section as a DIV whose content lives in a temporary file. Only the placeholder
	 * text naming that file goes into the DIV.
	 */
	private void writeSection(Element div, ComposeElement el, int currentSection) throws Exception {
		Element sEl = div.addElement("DIV");
		DefaultIValue styl = null;
		switch (noteType) {// 按节类型处理
		case 0: { // regular content
			// The page style is written only once, for the first section.
			if (currentSection == 1) {
				writePageStyle(el);
			}

			sEl.addAttribute("class", "Section" + currentSection);
			writeSectionHeader(el, currentSection);
			styl = new DefaultIValue();
			// A staged section style is used once and then replaced with an empty one, so it never
			// reaches the next section.
			if (layout.sectionStyle.size() > 0) {// 使用已暂存的节样式
				styl = layout.sectionStyle;
				layout.sectionStyle = new DefaultIValue();
			}
		}
			break;
		case 1: { // foot note
			styl = new DefaultIValue();
			styl.addAttribute("mso-element", "footnote");
			CompoundAttribute sa = new CompoundAttribute("style", styl);
			sEl.add(sa);
			sEl.addAttribute("id", "ftn" + currentSection);
		}
			break;
		case 2: { // end note
			styl = new DefaultIValue();
			styl.addAttribute("mso-element", "endnote");
			CompoundAttribute sa = new CompoundAttribute("style", styl);
			sEl.add(sa);
			sEl.addAttribute("id", "edn" + currentSection);
		}
		}

		// 内容先写到临时文件
		String fileName = BitFlags.getTempPath(".tmp");
		FileOutputStream os = new FileOutputStream(fileName);
		HTMLWriter currentWriter = new HTMLWriter(os, this.outputFormat);

		int currentRowNum = el.getStartParaRow(document);
		int lastRowNum = el.getEndParaRow(document);

		Object[] rowData = null;
		while (currentRowNum < lastRowNum) {
			rowData = sysSheet.getSingleRowObjectForFC(currentRowNum);

			// 最后一段为分节符时不再写入
			if (noteType == 0 && currentRowNum == lastRowNum - 1 && sysSheet.getColumnCount(currentRowNum) == 2) {
				if (rowData[1] != null) {
					boolean isPageBreak = false;
					String text = ((doc.model.api.Element2)rowData[1]).getText();
					if (text.length() == 1) {
						if (text.charAt(0) == '\f') {
							isPageBreak = true;
						}
					}

					if (isPageBreak) {
						break;
					}
				}
			}
			writeObjects(sEl, rowData, sysSheet.getColumnCount(currentRowNum), currentWriter);
			currentRowNum++;
		}

		// styl is only non-null here for regular content, which is the only case that uses it
		// below.
		if (noteType == 0) {
			short[] pageMargin;

			if (MainControl.forEIOConvert) {
				pageMargin = styleHelper.getSectionMargin(el.getAttributes());
				styl.addAttribute("margin-left", "auto");
				styl.addAttribute("margin-right", "auto");
				if (currentSection == 1) {
					styl.addAttribute("margin-top", Float.toString(styleHelper.getAboveMargin(pageMargin)) + "pt");
				}

				if (currentSection == sectionCount) { // 最后一节
					styl.addAttribute("margin-bottom", Float.toString(styleHelper.getBelowMargin(pageMargin)) + "pt");
				}

				if (layout.contentWidth > 0) {
					styl.addAttribute("width", Float.toString(layout.contentWidth) + "pt");
				}

				styl.addAttribute("position", "relative");
			}

			layout.minMarginLeft = 0;
			CompoundAttribute sa = new CompoundAttribute("style", styl);
			sEl.add(sa);
			// After the loop, bodyElement refers to the last regular section written.
			bodyElement = sEl;
		}

		// The placeholder is added before the writer is flushed and disposed.
		sEl.addText("#RefFile@noEncode" + fileName);

		currentWriter.flush();
		currentWriter.dispose();
	}

	/**
	 * Each bookmark gets a SPAN nested inside the previous one, so the last bookmark is innermost.
	 * The list is cleared on both the normal and the exception path, so pending bookmarks never
	 * carry over to the next call.
	 */
	private void writeBookmarks(Element e) {
		try {
			int bookmarkCount = bookmarks.size();
			for (int i = 0; i < bookmarkCount; i++) {
				// 每个书签的SPAN嵌套在前一个之内
				e = e.addElement("SPAN");
				DefaultIValue styl = new DefaultIValue();
				styl.addAttribute("mso-bookmark", bookmarks.elementAt(i));
				CompoundAttribute sa = new CompoundAttribute("style", styl);
				e.add(sa);
			}
			bookmarks.clear();
		} catch (Exception edit) {
			bookmarks.clear();
			FcShapeLayout.logException(edit);
		}
	}

    private static final String XMLNS_P = "p";

    private IntList sectionAttrCache;

    private boolean inHeader;

    private Vector<String> savedPendingCodes = new Vector<>();

    private boolean hasSections2;

    private boolean fieldActive;

    private boolean linkStarted;

    private boolean markStarted;

    private boolean noteStarted;

    private Element currentElement;

    private AttributeSet2 savedAttributes;

    private boolean rowStarted;

    private int runCounter;

    private int cellCounter;

    private Vector<Long> rangeOffsets;

    private IntList markBuffer;

    private IntList fieldAttrCache;

    private SpreadsheetBook spreadsheet;

    private IntList noteAttrCache;

    private IntList frameAttrCache;

    private FileOutputStream headStream;

    private boolean lineStarted;

    private boolean spanOpen;

    private boolean flagStrike;

    private Vector<Long> cellPositions;

    private IntList paraAttrCache;

    private IntList charAttrCache;

    private int columnLimit2;

    private CellAttrSource cellAttrSource;

    private Vector<Long> fieldMiddlePositions;

    private IntList styleAttrCache;

    private IntList listAttrCache;

    private boolean footnoteAnchorPending;

    private Vector<Long> elementOffsets;

    private boolean endnoteAnchorPending;

    private IntList tableAttrCache;

    private Vector<Long> fieldCodeStarts = new Vector<>();

    private Vector<String> pendingCodes = new Vector<>();

    private Vector<ElementRecord> fieldCodes = new Vector<>();

    /**
     * Resets the live field, bookmark and run state that a text pass builds (the state
     * swapSavedState saves and empties), so the header document starts from none. The file
     * helper, output, document, sheets and the document-wide lists stay.
     */
    private void resetState() {
        trackChanges = false;
        bookmarkStarts3.clear();
        bookmarkEnds3.clear();
        breakPositions.clear();
        fieldPositions2.clear();
        bookmarkNames2.clear();
        fieldActive = false;
        cellPositions.clear();
        cellFirstValues.clear();
        cellSecondValues.clear();
        colIndex = 0;
        depth = 0;
        currentField = null;
        fieldStack.clear();
        linkTargets = null;
        bookmarks.clear();
        layout.linkActive = false;
        hyperLink = null;
        appendMode = false;
        useParentElement = false;
        hasPendingAttr = false;
        hasBookmarks = false;
        layout.pendingAttributes = null;
        currentParagraph = null;
        fieldFlag = false;
        hasFields = false;
        currentParent = null;
        nestingLevel = 0;
        layout.hasParagraphModel = false;
        layout.paragraphModel = null;
    }

    /**
     * Trims the sheet back to its saved column counts and releases all export state.
     */
    private void clearState() {
        try {
            if (table != null) {
                int count;
                count = table.getColumnCount(48);
                if (count > columnLimit2) {
                    for (int i = count - 1; i >= columnLimit2; i--) {
                        table.delCellObject(48, i);
                    }
                }
                count = table.getColumnCount(26);
                if (count > cellIndex) {
                    for (int i = count - 1; i >= cellIndex; i--) {
                        table.delCellObject(26, i);
                    }
                }
            }
            dataSource = null;

            textBuffer = null;
            outputFormat = null;
            document = null;

            styleHelper = null;
            fileHelper = null;
            fileName = null;
            headElement = null;

            sheet = null;
            table = null;
            workbook = null;
            spreadsheet = null;

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (headStream != null) {
                headStream.close();
                headStream = null;
            }
            if (headerOutput != null) {
                headerOutput.close();
                headerOutput = null;
            }

            rowStarted = false;

            if (bookmarkPositions != null) {
                bookmarkPositions.clear();
                bookmarkPositions = null;
            }

            if (commentEnds != null) {
                commentEnds.clear();
                commentEnds = null;
            }

            if (exportedShapes != null) {
                exportedShapes.clear();
                exportedShapes = null;
            }

            if (rangeOffsets != null) {
                rangeOffsets.clear();
                rangeOffsets = null;
            }

            if (authorNames != null) {
                authorNames.clear();
                authorNames = null;
            }

            if (markBuffer != null) {
                markBuffer.release();
                markBuffer = null;
            }
            layout.hyperlinkEnabled = false;

            hyperLink = null;
            trackChanges = false;

            if (fieldStarts != null) {
                fieldStarts.clear();
                fieldStarts = null;
            }
            if (fieldEnds != null) {
                fieldEnds.clear();
                fieldEnds = null;
            }
            if (dateStrings != null) {
                dateStrings.clear();
                dateStrings = null;
            }
            if (bookmarkStarts3 != null) {
                bookmarkStarts3.clear();
                bookmarkStarts3 = null;
            }
            if (bookmarkEnds3 != null) {
                bookmarkEnds3.clear();
                bookmarkEnds3 = null;
            }
            if (breakPositions != null) {
                breakPositions.clear();
                breakPositions = null;
            }
            if (fieldPositions2 != null) {
                fieldPositions2.clear();
                fieldPositions2 = null;
            }
            if (bookmarkNames2 != null) {
                bookmarkNames2.clear();
                bookmarkNames2 = null;
            }
            bookmarks = null;
            appendMode = false;
            lineStarted = false;
            flagStrike = false;
            if (fieldsByOffset != null) {
                fieldsByOffset.clear();
                fieldsByOffset = null;
            }
            if (cellPositions != null) {
                cellPositions.clear();
                cellPositions = null;
            }
            if (paraAttrCache != null) {
                paraAttrCache.release();
                paraAttrCache = null;
            }
            if (charAttrCache != null) {
                charAttrCache.release();
                charAttrCache = null;
            }
            if (fieldMiddlePositions != null) {
                fieldMiddlePositions.clear();
                fieldMiddlePositions = null;
            }
            if (styleAttrCache != null) {
                styleAttrCache.release();
                styleAttrCache = null;
            }
            if (listAttrCache != null) {
                listAttrCache.release();
                listAttrCache = null;
            }
            if (fieldStack != null) {
                fieldStack.clear();
                fieldStack = null;
            }
            if (elementOffsets != null) {
                elementOffsets.clear();
                elementOffsets = null;
            }
            if (tableAttrCache != null) {
                tableAttrCache.release();
                tableAttrCache = null;
            }
            if (sectionAttrCache != null) {
                sectionAttrCache.release();
                sectionAttrCache = null;
            }
            inHeader = false;
            if (bookmarkStarts != null) {
                bookmarkStarts.clear();
                bookmarkStarts = null;
            }
            if (bookmarkEnds != null) {
                bookmarkEnds.clear();
                bookmarkEnds = null;
            }
            if (fieldCodeStarts != null) {
                fieldCodeStarts.clear();
                fieldCodeStarts = null;
            }
            if (fieldPositions != null) {
                fieldPositions.clear();
                fieldPositions = null;
            }
            if (fieldNames != null) {
                fieldNames.clear();
                fieldNames = null;
            }
            if (savedPendingCodes != null) {
                savedPendingCodes.clear();
                savedPendingCodes = null;
            }
            if (pendingCodes != null) {
                pendingCodes.clear();
                pendingCodes = null;
            }
            hasSections2 = false;
            cachedHyperLink = null;
            linkStarted = false;
            markStarted = false;
            noteStarted = false;
            if (paragraphStarts != null) {
                paragraphStarts.clear();
                paragraphStarts = null;
            }
            if (footnoteIndexes != null) {
                footnoteIndexes.release();
                footnoteIndexes = null;
            }
            if (bodyBuffer != null) {
                bodyBuffer.release();
                bodyBuffer = null;
            }
            runCounter = 0;
            cellCounter = 0;

            defaultStyle = null;
            if (fieldCodes != null) {
                fieldCodes.clear();
                fieldCodes = null;
            }


            savedAttributes = null;
            bodyElement2 = null;

            if (fontCache != null) {
                fontCache.clear();
                fontCache = null;
            }

            if (footnoteElements != null) {
                footnoteElements.clear();
                footnoteElements = null;
            }
            if (pendingShapes != null) {
                pendingShapes.clear();
                pendingShapes = null;
            }
            if (layout != null) {
                layout.dispose();
                layout = null;
            }
            autoNumbering = false;
            escapeText = false;
            fieldsDirty = false;
            if (commentStarts != null) {
                commentStarts.clear();
                commentStarts = null;
            }
            if (bookmarkStarts2 != null) {
                bookmarkStarts2.clear();
                bookmarkStarts2 = null;
            }
            if (bookmarkEnds2 != null) {
                bookmarkEnds2.clear();
                bookmarkEnds2 = null;
            }
            if (bookmarkEnds4 != null) {
                bookmarkEnds4.clear();
                bookmarkEnds4 = null;
            }
            if (fieldAttrCache != null) {
                fieldAttrCache.release();
                fieldAttrCache = null;
            }
            if (sortedOffsets != null) {
                sortedOffsets.clear();
                sortedOffsets = null;
            }
            if (noteAttrCache != null) {
                noteAttrCache.release();
                noteAttrCache = null;
            }
            if (frameAttrCache != null) {
                frameAttrCache.release();
                frameAttrCache = null;
            }
            if (fieldNames2 != null) {
                fieldNames2.clear();
                fieldNames2 = null;
            }
            if (comments != null) {
                comments.clear();
                comments = null;
            }
            if (commentLabels != null) {
                commentLabels.clear();
                commentLabels = null;
            }
            if (commentDates != null) {
                commentDates.clear();
                commentDates = null;
            }

            calendar = null;
            if (bookmarkStarts4 != null) {
                bookmarkStarts4.clear();
                bookmarkStarts4 = null;
            }
            if (floatPositions != null) {
                floatPositions.clear();
                floatPositions = null;
            }
            if (floatWidths != null) {
                floatWidths.clear();
                floatWidths = null;
            }

            currentParagraph = null;
            currentParagraph2 = null;
            if (headerFooterIds != null) {
                headerFooterIds = null;
            }
            currentParent = null;
            currentElement = null;
            backgroundValue = null;
            bodyElement = null;
            paragraphModel = null;
        } catch (Exception e) {
            emo.frame.shape.FcShapeLayout.logException(e);
        }
    }


    private void writeObjectsNoWriter(Element bodyElement2, Object[] objects, int columnCount) {
        writeObjects(bodyElement2, objects, columnCount, null);
    }


    private void writeSegment(Element element, Element2 segment, long start, String text) throws Exception {
        AttributeSet2 attrs = segment.getAttributes();
        Element result = element;

        if (MainControl.forEIOConvert && styleHelper.isFieldHidden(attrs)) {
            return;
        }

        hyperLink = getShapeHyperLink(attrs);
        if (hyperLink == null) {
            hyperLink = styleHelper.getHyperLink(attrs);
        }
        if (hyperLink != null) {
            if (trackChanges) {
                writeBookmarks(element, start);
            }
            result = addHyperlink(element);
        }

        if (fieldHidden && noteType == 0) {
            int textLength = text.length();
            long rangeEnd = start + textLength;
            if (BookmarkSupport.overlapsSet(start, rangeEnd, sortedOffsets)) {
                writeFieldText(result, segment, start, text);
            } else {
                writeCommentContinuation(result, start, segment, text);
            }
        } else {
            writeTextRun(result, segment, start, text);
        }

        if (layout.hyperlinkEnabled) {
            layout.hyperlinkEnabled = false;
        }
    }

    private boolean isOutsideTable() {
        if (depth == 1) {
            return true;
        } else if (depth > 1) {
            int i = 0;
            while (i < depth - 1) {
                if (fieldStack.elementAt(i).level == 19) {
                    return false;
                }
                i++;
            }
            return true;
        }
        return false;
    }

    private void writeObjects(Element parent, Object[] elems, int count, HTMLWriter writer) {
        if (elems[0] == null) {
            return;
        }

        Element2 elem0 = (Element2) elems[0];
        if (emo.interfacekit.table.TableUtils.isTableElement(elem0, document)) {
            writeSheetHtml(parent, elems, writer);
            return;
        }

        writeParagraph(parent, elems, count, writer, false, false);
    }

    private void writeRun(
            Element parent, AttributeSet2 attrs,
            long paraStart, String text, int textLen,
            boolean newLine, boolean isLast) {

        Element run = addStyledElement(parent, attrs, isLast, false);

        if (Bidi.requiresBidi(text.toCharArray(), 0, textLen)
                || AttributeUtil.hasAttribute(attrs, -145, document)
                && styleHelper.getTextBidiJoint(attrs) == 1) {
            run.addAttribute("dir", "rtl");
        } else if (layout.rtlParagraph) {
            run.addAttribute("dir", "ltr");
        }

        if (textLen > 0) {
            hasFootnotes = hasFootnotes && text.startsWith(" ");
            writeTextRun(run, attrs, paraStart, text, isLast);
            writeRefField(run);
        }
        if (newLine) {
            Element p = run.addElement("SPAN");
            p.addElement(new QName(XMLNS_P, fileHelper.namespaceUri));
        }
    }


    private void collectFloat(LayoutView v) {
        TextLayoutView tlv = (TextLayoutView) v;
        if (tlv.isEmpty()) {
            if (bookmarkStarts4 == null) {
                bookmarkStarts4 = new Vector<Long>();
                floatPositions = new Vector<Float>();
                floatWidths = new Vector<Float>();
            }

            long start = v.getStartOffset(document);
            bookmarkStarts4.add(Long.valueOf(start));
            float width = v.getWidth() / emo.commonkit.Units.unitScale;
            floatPositions.add(Float.valueOf(width));
            float x = v.getX();
            floatWidths.add(Float.valueOf(x));
        }
    }

    private void writeParagraph(Element parent, Object[] segments, int segCount,
                                HTMLWriter writer, boolean isLastPara, boolean inTableRow) {
        try {
            currentParagraph = (ParagraphElement) segments[0];
            layout.paraAttributes = currentParagraph.getAttributes();
            layout.rtlParagraph = styleHelper.getDirection(layout.paraAttributes) == 1;
            layout.lineSpacing = 0;
            int lsType = styleHelper.getParaLineSpaceType(layout.paraAttributes);
            if (lsType == 1) {
                layout.lineSpacing = 150;
            } else if (lsType == 2) {
                layout.lineSpacing = 200;
            } else if (lsType == 5) {
                layout.lineSpacing = (int) (styleHelper.getParaLineSpaceValue(layout.paraAttributes) * 100);
            }

            layout.paraCount++;
            layout.runIndex = 0;
            layout.lineIndex++;
            if (segCount > 1) {
                layout.fontSize = styleHelper.getFontSize((Element2) segments[1], layout.paraAttributes);
                layout.charZoom = styleHelper.getCharZoom((Element2) segments[1], layout.paraAttributes);
                layout.attrScale = styleHelper.getAttribute((Element2) segments[1], layout.paraAttributes, -293) / 100f;
                layout.lastAttributes = ((Element2) segments[segCount - 1]).getAttributes();
            }


            Element bodyElement;
            bodyElement = writeParagraph(parent, layout.paraAttributes,
                    currentParagraph.getStartOffset(document), inTableRow);

            if (noteType == 1 && footnoteAnchorPending) {
                footnoteAnchorPending = false;
                Element footnoteRef = bodyElement.addElement("a");
                DefaultIValue fnAttrs1 = new DefaultIValue();
                fnAttrs1.addAttribute("mso-footnote-id", "ftn" + footnoteIndex);
                footnoteRef.add(new CompoundAttribute("style", fnAttrs1));
                footnoteRef.addAttribute("href", "#_" + "ftn" + "ref" + footnoteIndex);
                footnoteRef.addAttribute("name", "_" + "ftn" + footnoteIndex);
                footnoteRef.addAttribute("title", "");
            } else if (noteType == 2 && endnoteAnchorPending) {
                endnoteAnchorPending = false;
                Element columnBreak = bodyElement.addElement("a");
                DefaultIValue enAttrs = new DefaultIValue();
                enAttrs.addAttribute("mso-endnote-id", "edn" + bookmarkIndex);
                columnBreak.add(new CompoundAttribute("style", enAttrs));
                columnBreak.addAttribute("href", "#_" + "edn" + "ref" + bookmarkIndex);
                columnBreak.addAttribute("name", "_" + "edn" + bookmarkIndex);
                columnBreak.addAttribute("title", "");
            }


            long currentOffset;

            currentOffset = currentParagraph.getStartOffset(document);
            if (segCount == 2) {
                if (segments[1] == null) {
                    return;
                }
                String firstText = ((Element2) segments[1]).getText();
                int firstTextLen = firstText.length();
                if (firstTextLen == 1) {
                    char c = firstText.charAt(0);
                    if (c == '\r' || c == '\n') {
                        hasPendingAttr = true;
                        emitEmptyParagraph = isLastPara;
                    }
                }
            }

            int lastSegIdx = segCount - 1;
            int i = 1;
            hasFootnotes = true;
            Element bodyElement1 = bodyElement;
            while (i < segCount) {
                if (segments[i] == null) {
                    break;
                }
                if (i == lastSegIdx) {
                    hasBookmarks = true;
                }

                Element2 segment = (Element2) segments[i];
                String text = ((Element2) segments[i]).getText();

                if (i == 1) {
                    char c = text.charAt(0);
                    if (c == '\u000f') {
                        fieldFlag = true;
                        currentParent = parent;
                        if (segCount == 2 && text.length() == 2) {
                            c = text.charAt(1);
                            if (c == '\r' || c == '\n') {
                                hasPendingAttr = true;
                                emitEmptyParagraph = isLastPara;
                            }
                        } else if (segCount == 3 && text.length() == 1) {
                            if (segments[2] != null) {
                                String nextText = ((Element2) segments[2]).getText();
                                if (nextText.length() == 1) {
                                    c = nextText.charAt(0);
                                    if (c == '\r' || c == '\n') {
                                        hasPendingAttr = true;
                                        emitEmptyParagraph = isLastPara;
                                    }
                                }
                            }
                        }
                    }
                }

                short[] posAttr = segment.getOtherAttr();
                if (posAttr != null && posAttr.length > 0) {
                    int type = styleHelper.getAttribute(posAttr, 16524);
                    if (type == 10001) {
                        lastPointer = document.getPosition(styleHelper.getEndPosition(segment.getAttributes()));
                    }
                }
                if (currentOffset >= lastPointer) {
                    bodyElement1 = writeRangeText(bodyElement1, bodyElement, (Element2) segments[i], currentOffset, text);
                }

                currentOffset += text.length();
                i++;
            }
            fieldFlag = false;
            hasFootnotes = false;
            hasBookmarks = false;

            hasPendingAttr = false;
            emitEmptyParagraph = false;
            bookmarkStarts4 = null;
            floatPositions = null;
            floatWidths = null;

            if (writer != null) {
                if (hasFields) {
                    writer.write(currentParent, true);
                    writer.flush();
                    parent.remove(currentParent);
                    currentParent = null;
                }
                if (closed) {
                    Element lineBreak = bodyElement.addElement("BR");
                    DefaultIValue aim = new DefaultIValue();
                    CompoundAttribute aa = new CompoundAttribute("style", aim);
                    aim.addAttribute("mso-ignore", "vglayout");
                    lineBreak.add(aa);
                    lineBreak.addAttribute("clear", "all");
                }
                writer.write(bodyElement, true);
                writer.flush();
                parent.remove(bodyElement);
            }
            closed = false;
            hasFields = false;
        } catch (Exception e) {
            fieldFlag = false;
            hasFootnotes = false;
            hasBookmarks = false;

            hasPendingAttr = false;
            emitEmptyParagraph = false;
            closed = false;
            hasFields = false;
            currentParent = null;
            emo.frame.shape.FcShapeLayout.logException(e);
        }
    }

    /** Row 89 (table grids) lives in the auxiliary sheet, table (set in exportDocument); the reader uses that. */
    private DoorsSheet tableSheet;

    private SpreadsheetBook spreadsheetBook;

    private int listOverrideLvl;

    /**
     * Builds an anchor whose href is "#" followed by the text after the \l switch. At most one
     * leading and one trailing double quote are removed. A \l at index 0, or no \l at all, gives a
     * bare "#".
     */
    private Element addHyperlink2(Element parent) {
        String href = currentField.text;
        int tokenIndex = href.indexOf("\\l");
        String result = "#";
        if (tokenIndex > 0) {
            String anchor = href.substring(tokenIndex + 2).trim();
            if (anchor.startsWith("\"")) {
                anchor = anchor.substring(1);
            }
            if (anchor.endsWith("\"")) {
                anchor = anchor.substring(0, anchor.length() - 1);
            }
            result = result + anchor;
        }
        Element link = parent.addElement("a");
        link.addAttribute("href", result);
        return link;
    }

    /**
     * Returns the display number of the note at position. The count keeps only earlier notes of
     * text type 1, then adds the section's start offset and applies its number format.
     */
    private String getNoteNumberText(long position, boolean isEndnote) {
        int auxSheetId = 0;
        long auxSheetIndex = 0L;
        Object tempObj = null;
        int noteIndex = 0;
        int sectionId = 0;
        long noteDoffset = 0L;
        int startIndex = 0;
        int formatLevel = 0;

        if (noteType == 0) {
            if (isEndnote) {
                auxSheetId = 0x68;
                auxSheetIndex = 0x3000000000000000L;
            } else {
                auxSheetId = 0x69;
                auxSheetIndex = 0x4000000000000000L;
            }
            startIndex = TextUtils2.countNotes(document, position, auxSheetIndex);

            // notes whose text type is not 1 do not take part in the numbering
            for (int i = startIndex - 1; i >= 0; i--) {
                tempObj = sysSheet.getCellObjectForFC(auxSheetId, i);
                if (tempObj == null) continue;
                ComposeElement noteElement = (ComposeElement) tempObj;
                sectionId = noteElement.getPositionID();
                noteDoffset = document.getPosition(sectionId);
                if (styleHelper.getNoteTextType(document.getLeaf(noteDoffset).getAttributes()) == 1) continue;
                startIndex--;
            }

            if (isEndnote) {
                startIndex += layout.offsetB;
                formatLevel = layout.formatB;
            } else {
                startIndex += layout.offsetA;
                formatLevel = layout.formatA;
            }
        } else if (noteType == 1) {
            noteIndex = TextUtils2.findNoteIndex(position, 0x3000000000000000L, document);
            tempObj = sysSheet.getCellObjectForFC(0x68, noteIndex);
            sectionId = ((ComposeElement) tempObj).getPositionID();
            noteDoffset = document.getPosition(sectionId);
            // In this mode the count is taken at the note's text position rather than at the
            // reference position.
            startIndex = TextUtils2.countNotes(document, noteDoffset, 0x3000000000000000L);
            for (int i = startIndex - 1; i >= 0; i--) {
                tempObj = sysSheet.getCellObjectForFC(0x68, i);
                if (tempObj == null) continue;
                ComposeElement noteElement = (ComposeElement) tempObj;
                int sectionId2 = noteElement.getPositionID();
                long noteDoffset2 = document.getPosition(sectionId2);
                if (styleHelper.getNoteTextType(document.getLeaf(noteDoffset2).getAttributes()) == 1) continue;
                startIndex--;
            }
            startIndex += layout.offsetB;
            formatLevel = layout.formatB;
        } else if (noteType == 2) {
            noteIndex = TextUtils2.findNoteIndex(position, 0x4000000000000000L, document);
            tempObj = sysSheet.getCellObjectForFC(0x69, noteIndex);
            sectionId = ((ComposeElement) tempObj).getPositionID();
            noteDoffset = document.getPosition(sectionId);
            startIndex = TextUtils2.countNotes(document, noteDoffset, 0x4000000000000000L);
            for (int i = startIndex - 1; i >= 0; i--) {
                tempObj = sysSheet.getCellObjectForFC(0x69, i);
                if (tempObj == null) continue;
                ComposeElement noteElement = (ComposeElement) tempObj;
                int sectionId2 = noteElement.getPositionID();
                long noteDoffset2 = document.getPosition(sectionId2);
                if (styleHelper.getNoteTextType(document.getLeaf(noteDoffset2).getAttributes()) == 1) continue;
                startIndex--;
            }
            startIndex += layout.offsetA;
            formatLevel = layout.formatA;
        } else {
            return "1";
        }

        return NumberUtil.formatNumber(startIndex, (byte) formatLevel);
    }

    /**
     * Writes the table element in arg[0] as an HTML table built from its backing worksheet. It
     * returns without adding anything if any lookup during setup fails.
     */
    private void writeSheetHtml(Element parentElement, Object[] arg, HTMLWriter writer) {
        Table cTable;
        Worksheet tp;
        DoorsSheet auxSheet;
        Vector mergedRegion;
        float[] widths;
        int rowCount;
        int colCount;
        Element tableHolder;
        Element table;
        boolean hasTableFlag;
        DCellAttr tableAttr;
        String tableStyleText;
        IntList vml27Obj;
        boolean applyTO0RH;
        int enteredLevel = nestingLevel;
        try {
            int cellAttrIndex = ShortTableSearch.findValue(((Element2) arg[0]).getOtherAttr(), 16048);
            // The index is accepted from 0 up to and including the column count of that sheet.
            if (cellAttrIndex < 0 || cellAttrIndex > this.table.getColumnCount(89)) return;
            Object tempObj = this.table.getCellObjectForFC(89, cellAttrIndex);
            if (!(tempObj instanceof Table)) return;
            cTable = (Table) tempObj;
            if (workbook == null) return;
            // The spreadsheet book is looked up once and reused for later tables. Without it, no
            // table is written.
            if (spreadsheetBook == null) {
                spreadsheetBook = workbook.getDocumentInfo();
                if (spreadsheetBook == null) return;
            }
            int sheetIndex = cTable.getSheetID();
            tp = spreadsheetBook.getSheet(sheetIndex);
            if (tp == null) return;
            auxSheet = tp.getAuxSheet();
            if (auxSheet == null) return;

            // nestingLevel is the depth of the table being written. The shared layout fields are
            // only touched at depth 1.
            nestingLevel++;
            if (attrSource == null) attrSource = spreadsheetBook.getLibSet();

            Vector repeatRegion = tp.getMergeVector();
            mergedRegion = null;
            // The loop below removes regions from mergedRegion once their last row is passed.
            // Working on a clone leaves the sheet's own merge vector untouched. Vector.clone is
            // shallow, so the BasicRange objects themselves are shared.
            if (repeatRegion != null) mergedRegion = (Vector) repeatRegion.clone();
            AttributeSet2 attrSet = ((Element2) arg[0]).getAttributes();
            rowCount = cTable.getRowCount();
            // One fewer than the table's column count. The last grid column gets no width and is
            // never written as a cell.
            colCount = cTable.getColCount() - 1;
            widths = new float[colCount];
            for (int index = 0; index < colCount; index++) {
                int cls = tp.getColExtAttrIndex(index, 16263);
                // A missing width (Integer.MAX_VALUE) becomes 25000. Widths are stored in
                // thousandths, so 1500 becomes 1.5.
                if (Integer.MAX_VALUE == cls) cls = 25000;
                widths[index] = cls / 1000f;
            }

            boolean isRtl = styleHelper.getDirection(attrSet) == 1;
            boolean isCellAligned = styleHelper.isNeedRaoPai(attrSet);
            int tableAlign = BookmarkSupport.getRowAlignIndex(attrSet, auxSheet, isRtl, document, styleHelper);
            // The table is wrapped in an aligned DIV only when isCellAligned is false. tableHolder
            // is what gets written and detached at the end.
            if (!isCellAligned) {
                if (tableAlign == 1) {
                    tableHolder = parentElement.addElement("DIV");
                    tableHolder.addAttribute("align", "center");
                    table = tableHolder.addElement("table");
                } else if (tableAlign == 2) {
                    tableHolder = parentElement.addElement("DIV");
                    tableHolder.addAttribute("align", "right");
                    table = tableHolder.addElement("table");
                } else {
                    tableHolder = table = parentElement.addElement("table");
                }
            } else {
                tableHolder = table = parentElement.addElement("table");
            }

            // The flag is set only for a non-null, non-zero value.
            Integer tableFlag = (Integer) auxSheet.getCellObjectForFC(203, 0);
            hasTableFlag = tableFlag != null && tableFlag.intValue() != 0;
            int[] columnPositions = BookmarkSupport.getCellPadding(auxSheet);
            tableAttr = attrSource.getCellAttr(tp.getAttrIndex());
            tableStyleText = buildTableStyle(table, auxSheet, tp, tableAlign, columnPositions, attrSet, cTable,
                    isCellAligned, hasTableFlag);

            // Only the outermost table records alignment and source attributes on layout.
            if (nestingLevel == 1) {
                layout.misaligned = isCellAligned;
                layout.sourceAttr = styleHelper.getFrameModel((Element2) arg[0]);
            }

            vml27Obj = new IntList();
            // This is true only for a stored Integer equal to 1. A null entry yields false.
            applyTO0RH = Integer.valueOf(1).equals(auxSheet.getCellObjectForFC(203, 12));
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            nestingLevel = enteredLevel;
            return;
        }

        // set once a row no longer lines up with the table's column grid
        boolean applyTO0RH2 = false;
        Element currentReource = null;
        try {
            for (int x = 0; x < rowCount; x++) {
                // A THEAD is opened only if row 0 has this flag. It collects the unbroken run of
                // flagged rows from the top. Once an unflagged row resets currentReource to null,
                // later flagged rows go into the table body.
                boolean cmpVer = tp.getRowExtAttrIndex(x, 16262) == 1;

                if (x == 0 && cmpVer) {
                    currentReource = table.addElement("THEAD");
                }

                DefaultIValue rowStyle = new DefaultIValue();
                Element tableRow;
                if (currentReource != null && cmpVer) {
                    tableRow = addTableRow(currentReource, x, tp, rowStyle);
                } else {
                    tableRow = addTableRow(table, x, tp, rowStyle);
                    currentReource = null;
                }
                int limit = BookmarkSupport.getRowColumnEnd(x, colCount, tp);
                // c counts leading skipped columns whose cell is merged. They are subtracted so
                // merged columns are not counted again in the left margin.
                int c = 0;
                int realCols = 0;
                int addMarginCell = 0;
                int checkFlag = -1;
                DefaultIValue leftMarginStyle = null;
                DCellAttr leftMarginTopAttr = null;
                int rightCheckFlag = -1;
                DefaultIValue rightMarginStyle = null;
                DCellAttr rightMarginTopAttr = null;
                boolean vml = false;
                int y = 0;
                while (y < colCount) {
                    CellModel cm = tp.getCell(x, y);
                    boolean canWrite = cm != null && TableUtils.getCellElement(tp, x, y) instanceof ComposeElement && y < limit;
                    if (canWrite) {
                        DCellAttr ca = attrSource.getCellAttr(cm.getAttrIndex());
                        // vml turns true at the first writable cell. Before that, columns count
                        // toward the left margin; after it, an unwritable column ends the row.
                        if (!vml) {
                            // columns before the first written cell become a left row margin
                            int tempX = y - c;
                            if (tempX > 0) {
                                int aw = 0;
                                for (int i = 0; i < tempX; i++) {
                                    aw += (int) (widths[i] * Units.pixelFactor);
                                }
                                // A margin with zero pixel width still marks the row for the
                                // fallback at the end of the row.
                                if (aw == 0) addMarginCell = 1;
                                DefaultIValue marginStyle = addPlaceholderCell(tableRow, aw, tempX, "mso-row-margin-left", rowStyle);
                                // The margin cell's bottom border is taken from the cell below
                                // column y - 1. This happens only when that cell is unselected and
                                // the next row has no gap. y is at least 1 here because tempX > 0.
                                if (x + 1 < rowCount) {
                                    try {
                                        TableCell cell = cTable.getCellForGrid(x + 1, y - 1);
                                        if (cell != null && !cell.isSelected() && BookmarkSupport.getRowColumnEnd(x + 1, colCount, tp) == 0) {
                                            leftMarginTopAttr = TableUtils.getCellAttr(tp, cell.getRange().getStartRow(), cell.getRange().getStartColumn());
                                            leftMarginStyle = marginStyle;
                                            checkFlag = x + 1;
                                        }
                                    } catch (Exception e) {
                                        FcShapeLayout.logException(e);
                                    }
                                }
                                applyTO0RH2 = true;
                            }
                            // The left margin is built at most once per row, before its first
                            // written cell.
                            vml = true;
                        }

                        // A cell with no stored attributes is written with defaults.
                        if (ca == null) ca = new DCellAttr();
                        if (mergedRegion != null && ca.setMerge && ca.isMerge) {
                            boolean isFind = false;
                            int size = mergedRegion.size();
                            for (int i = 0; i < size; i++) {
                                BasicRange p = (BasicRange) mergedRegion.get(i);
                                if (p == null || y != p.getStartColumn()) continue;
                                // rowSpan holds one past the region's last column, not a row
                                // count. For a region covering columns 2..4 it is 5, and mcw
                                // becomes widths[2] + widths[3] + widths[4].
                                int rowSpan = p.getEndColumn() + 1;
                                int checkX = p.getStartRow();
                                if (x == checkX) {
                                    float mcw = 0.0f;
                                    for (int j = y; j < rowSpan; j++) {
                                        mcw += widths[j];
                                    }
                                    // The merged cell takes its bottom border from the cell at the
                                    // region's last row in the same column. The border fields are
                                    // set on the clone rather than on the object returned by
                                    // attrSource.
                                    CellModel temp = tp.getCell(p.getEndRow(), y);
                                    if (temp != null) {
                                        DCellAttr tempAttr = attrSource.getCellAttr(temp.getAttrIndex());
                                        if (tempAttr != null) {
                                            ca = (DCellAttr) ca.clone();
                                            ca.hasBottomB = tempAttr.hasBottomB;
                                            ca.bbColor = tempAttr.bbColor;
                                            ca.bbType = tempAttr.bbType;
                                            ca.bbWidth = tempAttr.bbWidth;
                                        }
                                    }
                                    ca = BookmarkSupport.getMergedAttr(ca, attrSource, tp, x, p.getEndColumn());
                                    writeTableCell(tableRow, auxSheet, tp, x, y, rowCount, limit, ca, p, mcw, applyTO0RH,
                                            hasTableFlag, tableStyleText, tableAttr);
                                    // vml27Obj is only read or written while applyTO0RH2 is false.
                                    // applyTO0RH2 is never set back to false in this call, so it
                                    // is never used again after it is set to null.
                                    if (!applyTO0RH2 && p.getColumnCount() > 1) {
                                        // merged spans crossing each other cannot share one column grid
                                        int arg27size = vml27Obj.size() / 2;
                                        for (int m = 0; m < arg27size; m++) {
                                            if (y > vml27Obj.get(2 * m) && y < vml27Obj.get(2 * m + 1) || rowSpan > vml27Obj.get(2 * m) && rowSpan < vml27Obj.get(2 * m + 1)) {
                                                vml27Obj.clear();
                                                applyTO0RH2 = true;
                                                vml27Obj = null;
                                                break;
                                            }
                                        }
                                        if (!applyTO0RH2) {
                                            vml27Obj.add(y);
                                            vml27Obj.add(rowSpan);
                                        }
                                    }
                                    // Moves past every column the region covers.
                                    y += p.getColumnCount();
                                    // A region that starts and ends on this row is finished now,
                                    // so it is dropped from the working copy and no later row can
                                    // match it.
                                    if (checkX == p.getEndRow()) {
                                        mergedRegion.remove(i);
                                        realCols = 1;
                                    }
                                    isFind = true;
                                    break;
                                } else if (x > checkX && x < p.getEndRow()) {
                                    y += p.getColumnCount();
                                    isFind = true;
                                    break;
                                } else if (x == p.getEndRow()) {
                                    y += p.getColumnCount();
                                    mergedRegion.remove(i);
                                    isFind = true;
                                    break;
                                }
                            }
                            // No region starts at this column, so the cell is written as an
                            // unmerged copy with its single column width.
                            if (!isFind) {
                                DCellAttr singleAttr = (DCellAttr) ca.clone();
                                singleAttr.isMerge = false;
                                singleAttr.setMerge = false;
                                writeTableCell(tableRow, auxSheet, tp, x, y, rowCount, limit, singleAttr, null, widths[y],
                                        applyTO0RH, hasTableFlag, tableStyleText, tableAttr);
                                y++;
                                realCols = 1;
                            }
                        } else {
                            writeTableCell(tableRow, auxSheet, tp, x, y, rowCount, limit, ca, null, widths[y], applyTO0RH,
                                    hasTableFlag, tableStyleText, tableAttr);
                            y++;
                            realCols = 1;
                        }
                    } else {
                        // Columns before the first writable cell produce no output. Merged ones
                        // are counted in c.
                        if (!vml) {
                            y++;
                            if (cm != null && attrSource.getCellAttr(cm.getAttrIndex()) != null
                                    && attrSource.getCellAttr(cm.getAttrIndex()).isMerge) {
                                c++;
                            }
                            continue;
                        }
                        // After the first written cell, a cell that is present but not writable,
                        // and lies within limit, is skipped with no output.
                        if (cm != null && y < limit) {
                            y++;
                            continue;
                        }
                        // the rest of the row becomes a right row margin
                        int lastSpannedCells = 0;
                        for (int n = y; n < colCount; n++) {
                            lastSpannedCells += (int) (widths[n] * Units.pixelFactor);
                        }
                        rightMarginStyle = addPlaceholderCell(tableRow, lastSpannedCells, colCount - y, "mso-row-margin-right", rowStyle);
                        rightCheckFlag = x + 1;
                        applyTO0RH2 = true;
                        boolean keepRightStyle = false;
                        // The right margin keeps its style only when the next row has an
                        // unselected cell at column y and spans all colCount columns. Otherwise
                        // all right-margin state is cleared.
                        if (rightCheckFlag < rowCount) {
                            try {
                                TableCell cell = cTable.getCellForGrid(rightCheckFlag, y);
                                if (cell != null && !cell.isSelected()
                                        && BookmarkSupport.getRowColumnEnd(rightCheckFlag, colCount, tp) == colCount) {
                                    rightMarginTopAttr = TableUtils.getCellAttr(tp, cell.getRange().getStartRow(), cell.getRange().getStartColumn());
                                    keepRightStyle = true;
                                }
                            } catch (Exception e) {
                                FcShapeLayout.logException(e);
                            }
                        }
                        if (!keepRightStyle) {
                            rightMarginTopAttr = null;
                            rightMarginStyle = null;
                            rightCheckFlag = -1;
                        }
                        // The right margin consumes every remaining column, so the row ends here.
                        break;
                    }
                }
                // The fallback is added when no plain cell was completed on this row, or when its
                // left margin had zero width.
                if (realCols == 0 || addMarginCell != 0) {
                    addMisalignedRowsFallback(tableRow);
                }
                // The style attribute is added only when margin cells contributed something to it.
                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    tableRow.add(new CompoundAttribute("style", rowStyle));
                }

                Element2 attr = null;
                // Row-level attributes come from the element at column limit, the first column not
                // written as a cell. They are read from the second object stored for its row.
                Object temp = TableUtils.getCellElement(tp, x, limit);
                if (temp instanceof ComposeElement) {
                    Object[] objs = auxSheet.getSingleRowObjectForFC(((ComposeElement) temp).getStartRow());
                    if (objs != null && objs.length >= 2) {
                        attr = (Element2) objs[1];
                    }
                }
                if (attr != null) {
                    AttributeSet2 attrSet2 = attr.getAttributes();
                    if (attrSet2 != null) addRevisionAttrs(tableRow, attrSet2);
                }
                if (leftMarginStyle != null || rightMarginStyle != null) {
                    try {
                        DCellAttr auxSheetAttr = attrSource.getCellAttr(tp.getAttrIndex());
                        if (auxSheetAttr == null) {
                            auxSheetAttr = BookmarkSupport.getDefaultAttr(auxSheet);
                        }
                        int left = -2;
                        float leftWidth = 0;
                        Color leftColor = null;
                        Integer temp2 = (Integer) auxSheet.getCellObjectForFC(203, 18);
                        // A stored value of -2 leaves left at -2, with no colour and zero width.
                        if (temp2 != null && temp2.intValue() != -2) {
                            left = temp2.intValue();
                            temp2 = (Integer) auxSheet.getCellObjectForFC(203, 19);
                            if (temp2 != null) {
                                leftColor = TableUtils.toColor(temp2.intValue());
                            }
                            Float tempF = (Float) auxSheet.getCellObjectForFC(203, 20);
                            if (tempF != null) {
                                leftWidth = tempF.floatValue();
                            }
                        }
                        // The margin cell's bottom border mirrors the top border of the cell below
                        // it. If that cell has none, or its type is -1, the table-level border
                        // read from the aux sheet is used instead.
                        if (leftMarginStyle != null && leftMarginTopAttr != null) {
                            if (leftMarginTopAttr.hasTopB && leftMarginTopAttr.tbType != -1) {
                                layout.addBorder(leftMarginTopAttr.tbColor, leftMarginTopAttr.tbType, leftMarginTopAttr.tbWidth, leftMarginStyle, "border-bottom", "mso-border-bottom-alt");
                            } else if (auxSheetAttr != null) {
                                if (checkFlag == 0 && !hasTableFlag) {
                                    if (auxSheetAttr.hasTopB) {
                                        layout.addBorder(auxSheetAttr.tbColor, auxSheetAttr.tbType, auxSheetAttr.tbWidth, leftMarginStyle, "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    layout.addBorder(leftColor, left, leftWidth, leftMarginStyle, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                        if (rightMarginStyle != null && rightMarginTopAttr != null) {
                            if (rightMarginTopAttr.hasTopB && rightMarginTopAttr.tbType != -1) {
                                layout.addBorder(rightMarginTopAttr.tbColor, rightMarginTopAttr.tbType, rightMarginTopAttr.tbWidth, rightMarginStyle, "border-bottom", "mso-border-bottom-alt");
                            } else if (auxSheetAttr != null) {
                                if (rightCheckFlag == 0 && !hasTableFlag) {
                                    if (auxSheetAttr.hasTopB) {
                                        layout.addBorder(auxSheetAttr.tbColor, auxSheetAttr.tbType, auxSheetAttr.tbWidth, rightMarginStyle, "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    layout.addBorder(leftColor, left, leftWidth, rightMarginStyle, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }

            // When any row has a margin or merged spans that cross, a zero-height row is appended
            // inside the [if !supportMisalignedColumns] conditional. It gives every grid column
            // its pixel width.
            if (applyTO0RH2) {
                Element ele = table.addIFElement("[if !supportMisalignedColumns]", (short) 15).addElement("tr");
                ele.addAttribute("height", "0");
                DefaultIValue style = new DefaultIValue();
                style.setQuoteStrategy(2);
                style.addAttribute("border", "none");
                for (int i = 0; i < colCount; i++) {
                    Element temp = ele.addElement("td");
                    temp.addAttribute("width", Integer.toString((int) (widths[i] * Units.pixelFactor)));
                    temp.add(new CompoundAttribute("style", style));
                }
            }
            // When a writer is given, the table is written out now and then detached from
            // parentElement. Without a writer it stays in the tree.
            if (writer != null) {
                writer.write(tableHolder, true);
                writer.flush();
                parentElement.remove(tableHolder);
            }

            // This matches the depth-1 assignment above. Nested tables neither set nor clear these
            // layout fields.
            if (nestingLevel == 1) {
                layout.misaligned = false;
                layout.sourceAttr = null;
            }
            nestingLevel--;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            nestingLevel = enteredLevel;
        }
    }

    /**
     * Appends view, zoom, print, protection, grid and compatibility elements in this fixed order.
     * It returns before adding Compatibility when none of the compatibility flags apply.
     */
    private void writeViewSettings(Element element) throws Exception {
        QName name;
        Element subElement = element.addElement(new QName("View", fileHelper.namespace));
        int docViewType = styleHelper.getDocViewType(document);
        // View type 2 writes "normal" and 1 writes "masterpages". Every other value writes
        // "Print".
        subElement.addText((docViewType == 2)
                ? "normal"
                : ((docViewType == 1)
                ? "masterpages"
                : "Print"));
        subElement = element.addElement(new QName("Zoom", fileHelper.namespace));
        ViewZoomSetting zoomSetting = styleHelper.getPageViewZoom(document);
        // When there is no zoom setting, the Zoom element is still added but has no text.
        if (zoomSetting != null) {
            String zoomValue = "100";
            // Types 1 to 3 write a named fit. Every other type writes the percent, so the "100"
            // start value is always replaced.
            switch (zoomSetting.getZoomType()) {
                case 1:
                    zoomValue = "BestFit";
                    break;
                case 2:
                    zoomValue = "TextFit";
                    break;
                case 3:
                    zoomValue = "FullPage";
                    break;
                default:
                    zoomValue = String.valueOf(zoomSetting.getZoomPercent());
                    break;
            }
            subElement.addText(zoomValue);
        }

        int pageMultiType = styleHelper.getMultiPageType(document);
        // Only the two book-fold modes set this flag and get a sheet count. Two-on-one printing
        // writes no count.
        int donotCheckFold = 0;
        if (pageMultiType == 3) {
            name = new QName("BookFoldPrinting", fileHelper.namespace);
            element.addElement(name);
            donotCheckFold = 1;
        } else if (pageMultiType == 4) {
            name = new QName("BookFoldRevPrinting", fileHelper.namespace);
            element.addElement(name);
            donotCheckFold = 1;
        } else if (pageMultiType == 2) {
            name = new QName("PrintTwoOnOne", fileHelper.namespace);
            element.addElement(name);
        }

        if (donotCheckFold == 1) {
            subElement = element.addElement(new QName("BookFoldPrintingSheets", fileHelper.namespace));
            subElement.addText(Integer.toString(BookmarkSupport.toSheetCount(styleHelper.getVolumePageCount(document))));
        }

        boolean firstCharCustom = styleHelper.isFirstCharCustom(document);
        // Each punctuation list is written only when custom first characters are on and that list
        // is non-null.
        if (firstCharCustom) {
            String string = styleHelper.getStartPunctuation(document);
            if (string != null) {
                subElement = element.addElement(new QName("NoLineBreaksAfter", fileHelper.namespace));
                subElement.addAttribute("lang", "ZH-CN");
                subElement.addText(string, false);
            }
            string = styleHelper.getEndPunctuation(document);
            if (string != null) {
                subElement = element.addElement(new QName("NoLineBreaksBefore", fileHelper.namespace));
                subElement.addAttribute("lang", "ZH-CN");
                subElement.addText(string, false);
            }
        }

        boolean isBackground = styleHelper.isDocShowBackground(document);
        if (isBackground) {
            element.addElement(new QName("DisplayBackgroundShape", fileHelper.namespace));
        }
        boolean isAdjustEnglishSpace = styleHelper.isAdjustEnglishPunctuationSpace(document);
        if (isAdjustEnglishSpace) {
            element.addElement(new QName("PunctuationKerning", fileHelper.namespace));
        }


        boolean isTrackChanges = document.isTrackRevisions();
        if (isTrackChanges) {
            element.addElement(new QName("TrackRevisions", fileHelper.namespace));
        }

        int revisionDisplayState = document.getRevisionViewMode();
        // Revision view modes 1 and 3 hide revisions. Other modes add nothing.
        if (revisionDisplayState == 1 || revisionDisplayState == 3) {
            element.addElement(new QName("DoNotShowRevisions", fileHelper.namespace));
        }

        if (!SheetOptions.isDocShowAllOnDoors()) {
            element.addElement(new QName("DoNotShadeFormData", fileHelper.namespace));
        }

        element.addElement(new QName("DoNotOptimizeForBrowser", fileHelper.namespace));
        int docProtectMode = styleHelper.getDocProtectMode(document);
        // Only modes 1 to 6 write protection. Any other value skips the protection name and both
        // password paths.
        if (docProtectMode > 0 && docProtectMode <= 6) {
            String protectName = "Forms";
            switch (docProtectMode) {
                case 1:
                    // Mode 1 needs TrackRevisions, but it is added here only when it was not
                    // already added above, so it never appears twice.
                    if (!isTrackChanges) {
                        element.addElement(new QName("TrackRevisions", fileHelper.namespace));
                    }
                    protectName = "TrackedChanges";
                    break;
                case 2:
                    protectName = "Comments";
                    break;
                case 3:
                    protectName = "Forms";
                    break;
                case 4:
                    protectName = "Forms";
                    break;
                case 5:
                    protectName = "Forms";
                    break;
                case 6:
                    protectName = "ReadOnly";
                    break;
            }
            element.addElement(new QName("DocumentProtection", fileHelper.namespace)).addText(protectName);
            String passWord2 = SolidLinkUtils.getDocProtectCode2(document);
            // A link-supplied password takes precedence and is written as its hash. Otherwise the
            // stored int is written as is, and 0 and -1 both mean no password.
            if (HtmlUtils.isNotEmpty(passWord2)) {
                subElement = element.addElement(new QName("UnprotectPassword", fileHelper.namespace));
                int pw = BitFlags.hashPassword(passWord2);
                // Output is upper-case hex with no leading zeros. For example 0x1A2B gives "1A2B",
                // and a negative value such as -2 gives "FFFFFFFE".
                subElement.addText(Integer.toHexString(pw).toUpperCase());
            } else {
                int password2 = styleHelper.getDocFCPassword(document);
                if (password2 != 0 && password2 != -1) {
                    subElement = element.addElement(new QName("UnprotectPassword", fileHelper.namespace));
                    subElement.addText(Integer.toHexString(password2).toUpperCase());
                }
            }
        }

        float hSpan = styleHelper.getGridVerticalSpace(document);
        subElement = element.addElement(new QName("DrawingGridVerticalSpacing", fileHelper.namespace));
        // Grid spacing is clamped to [0.05, 1584] before it is written. For example 0.01 becomes
        // 0.05 and 2000 becomes 1584.
        float cm = 0.05f;
        float maxCm = 1584f;
        if (hSpan < cm) {
            hSpan = cm;
        } else if (hSpan > maxCm) {
            hSpan = maxCm;
        }
        subElement.addText(Float.toString(hSpan) + " \u78c5", false);

        float vSpan = styleHelper.getGridHorizontalSpace(document);
        subElement = element.addElement(new QName("DrawingGridHorizontalSpacing", fileHelper.namespace));
        if (vSpan < cm) {
            vSpan = cm;
        } else if (vSpan > maxCm) {
            vSpan = maxCm;
        }
        subElement.addText(Float.toString(vSpan) + " \u78c5", false);

        // Origins are written only when this flag is false. Both origins are clamped to [0, 1584].
        boolean donotUseMargin = styleHelper.isGridUseMargin(document);
        if (!donotUseMargin) {
            // This element stays empty and only marks the mode. subElement is reassigned on the
            // next line.
            subElement = element.addElement(new QName("UseMarginsForDrawingGridOrigin", fileHelper.namespace));
            float hStart = styleHelper.getGridHorizontalStart(document);
            subElement = element.addElement(new QName("DrawingGridHorizontalOrigin", fileHelper.namespace));
            if (hStart < 0) {
                hStart = 0;
            } else if (hStart > maxCm) {
                hStart = maxCm;
            }
            subElement.addText(Float.toString(hStart) + " \u78c5", false);

            float vStart = styleHelper.getGridVerticalStart(document);
            subElement = element.addElement(new QName("DrawingGridVerticalOrigin", fileHelper.namespace));
            if (vStart < 0) {
                vStart = 0;
            } else if (vStart > maxCm) {
                vStart = maxCm;
            }
            subElement.addText(Float.toString(vStart) + " \u78c5", false);
        }

        // Both grid display counts are clamped to [0, 30]. This value feeds the horizontal
        // element, and the one below feeds the vertical element.
        int vSpan2 = styleHelper.getGridVerticalSpan(document);
        subElement = element.addElement(new QName("DisplayHorizontalDrawingGridEvery", fileHelper.namespace));
        if (vSpan2 < 0) {
            vSpan2 = 0;
        } else if (vSpan2 > 30) {
            vSpan2 = 30;
        }
        subElement.addText(Integer.toString(vSpan2));

        int hSpan2 = styleHelper.getGridHorizontalSpan(document);
        subElement = element.addElement(new QName("DisplayVerticalDrawingGridEvery", fileHelper.namespace));
        if (hSpan2 < 0) {
            hSpan2 = 0;
        } else if (hSpan2 > 30) {
            hSpan2 = 30;
        }
        subElement.addText(Integer.toString(hSpan2));

        boolean donotAddTabSets2List = styleHelper.isDocNotAddTabsetForHanging(document);
        boolean snapToTableRow = styleHelper.isDocSnapToTableRow(document);
        boolean underLineEndSpace = styleHelper.isDocAddUnderlineForEndSpace(document);
        boolean htmlParaAutoSpace = styleHelper.isDocNotUseHtmlParaAutoSpace(document);
        boolean notExactTableRowHeight = styleHelper.isDocNotChangeTableRowHeightToGrid(document);
        boolean fullHalfAngle = styleHelper.isDocFullAngleHalfAngle(document);
        boolean addNoSpaceForShift = styleHelper.isAddNoSpaceForShift(document);
        boolean notAllowTableCrossPage = styleHelper.isDocNotAllowTableCrossPage(document);
        boolean notUseHanging = styleHelper.isDocNotUseHanging(document);
        // notAllowTableCrossPage counts inverted, so BreakWrappedTables is written when tables may
        // cross pages.
        boolean addCompatibility = donotAddTabSets2List || snapToTableRow || underLineEndSpace || htmlParaAutoSpace ||
                notExactTableRowHeight || fullHalfAngle || addNoSpaceForShift || !notAllowTableCrossPage || notUseHanging;
        if (!addCompatibility) {
            return;
        }
        Branch branch = element.addElement(new QName("Compatibility", fileHelper.namespace));
        if (donotAddTabSets2List) {
            branch.addElement(new QName("NoTabHangIndent", fileHelper.namespace));
        }
        if (snapToTableRow) {
            branch.addElement(new QName("AlignTablesRowByRow", fileHelper.namespace));
        }
        if (underLineEndSpace) {
            branch.addElement(new QName("ULTrailSpace", fileHelper.namespace));
        }
        if (htmlParaAutoSpace) {
            branch.addElement(new QName("DoNotUseHTMLParagraphAutoSpacing", fileHelper.namespace));
        }
        if (notExactTableRowHeight) {
            branch.addElement(new QName("AdjustLineHeightInTable", fileHelper.namespace));
        }
        if (fullHalfAngle) {
            branch.addElement(new QName("BalanceSingleByteDoubleByteWidth", fileHelper.namespace));
        }
        if (addNoSpaceForShift) {
            branch.addElement(new QName("DoNotExpandShiftReturn", fileHelper.namespace));
        }
        if (!notAllowTableCrossPage) {
            branch.addElement(new QName("BreakWrappedTables", fileHelper.namespace));
        }
        if (notUseHanging) {
            branch.addElement(new QName("DontUseIndentAsNumberingTabStop", fileHelper.namespace));
        }
    }

    /**
     * Appends the start, end and name of each bookmark in the given row of table. One index refers
     * to the same bookmark in all three vectors. Null slots and types 7 and 8 are skipped. Both
     * positions are computed before any append, so an exception that is caught and logged leaves
     * the vectors equal in length.
     */
    private void collectBookmarks(int row, Vector<Long> vStarts, Vector<Long> vEnds, Vector<String> vNames)
    {
        Bookmark bookmark;
        int type;
        long start, end;
        try {
            int n = table.getColumnCount(row);
            // A row with no columns returns before its objects are read.
            if (n < 1) {
                return;
            }
            Object[] objects = table.getSingleRowObjectForFC(row);
            for (int i = 0; i < n; i++) {
                bookmark = (Bookmark) objects[i];
                if (bookmark == null) {
                    continue;
                }
                type = bookmark.getType();
                if (type == 7 || type == 8) {
                    continue;
                }
                start = document.getPosition(bookmark.getStart());
                end = document.getPosition(bookmark.getEnd());
                vStarts.addElement(start);
                vEnds.addElement(end);
                vNames.addElement(bookmark.getName());
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes one td with its attributes and style. It then writes the cell's content rows from
     * doors, then bookmarks on the td's parent.
     */
    private void writeTableCell(Element element, DoorsSheet doors, Worksheet sheet, int row, int col,
                                int lastRsp, int lastCsp,
                                DCellAttr currentCellAttr,
                                BasicRange cellRange,
                                float cellWidth, boolean useRelativeWidth,
                                boolean nestedTable, String sPaddings, DCellAttr lastCellAttr) throws Exception {
        Object[] objects2;
        Element tdElement = element.addElement("td");
        DefaultIValue styleValue = new DefaultIValue();//new for every cell
        styleValue.setQuoteStrategy(2);

        try {
            if (cellWidth > 0) {
                tdElement.addAttribute("width", Integer.toString(Math.round(Units.pixelScale * cellWidth)));
            }

            int width = sheet.getExtAttrIndex(row, col, 16265);
            // Integer.MAX_VALUE or a non-positive value means there is no width. An absolute width
            // is capped at 1584 pt. A relative width is capped at 100%; for example 50500 gives
            // style "50.5%" and attribute "51%".
            if (width != Integer.MAX_VALUE && width > 0) {
                if (!useRelativeWidth) {
                    width = BookmarkSupport.convertUnit(width);
                    width = (width > 1584 * 1000) ? 1584 * 1000 : width;
                    float ptw = width / 1000f;
                    styleValue.addAttribute("width", ptw + "pt");
                } else {
                    width = (width > 100 * 1000) ? 100 * 1000 : width;
                    float ptw = width / 1000f;
                    styleValue.addAttribute("width", ptw + "%");
                    tdElement.addAttribute("width", Math.round(ptw) + "%");
                }
            }

            // These are exclusive end bounds passed to writeCellBorders. For example, colspan 3 at
            // col 2 gives endCol 5, and a single cell gives col + 1.
            int endCol = col + 1;
            int endRow = row + 1;
            int rowSpan, colSpan;
            if (cellRange != null) {
                colSpan = cellRange.getColumnCount();
                if (colSpan > 1) {
                    tdElement.addAttribute("colspan", Integer.toString(colSpan));
                    endCol = col + colSpan;
                }
                rowSpan = cellRange.getRowCount();
                if (rowSpan > 1) {
                    tdElement.addAttribute("rowspan", Integer.toString(rowSpan));
                    endRow = row + rowSpan;
                }
            }

            // nowrap is added unless wrap is both set and on.
            if (!(currentCellAttr.setWrap && currentCellAttr.isWrap)) {
                tdElement.addAttribute("nowrap", "");
            }

            // Vertical alignment falls back to the previous cell's attribute, then to 0. 0 is top,
            // 1 is middle, and any other value is bottom.
            int vAlign = currentCellAttr.hasVerAlign ? currentCellAttr.verAlign :
                    (lastCellAttr != null && lastCellAttr.hasVerAlign ? lastCellAttr.verAlign :
                            0);
            String align = "top";
            if (vAlign == 1) {
                align = "middle";
            } else if (vAlign != 0) {
                align = "bottom";
            }
            tdElement.addAttribute("valign", align);

            writeFillBackground(styleValue, currentCellAttr);
            writeCellBorders(styleValue, currentCellAttr, lastCellAttr, col, row, lastCsp, lastRsp, doors, nestedTable, endCol, endRow);

            // padding comes from the cell indents unless the cell carries its own value
            int noParas = sheet.getExtAttrIndex(row, col, 16267);
            // Any nonzero value keeps the passed-in sPaddings. Zero rebuilds it in top, right,
            // bottom, left order, and a missing indent gives "0pt". For example, an indent of 2500
            // milli-points is written as "2.5pt".
            boolean donotRemovePadding = (noParas != 0);
            if (!donotRemovePadding) {
                StringBuffer sb = new StringBuffer();
                sPaddings = sb.append(currentCellAttr.hasTopIndent ? Float.toString(BookmarkSupport.convertUnit(currentCellAttr.topIndent) / 1000f) : "0").append("pt").append(" ")
                        .append(currentCellAttr.hasRightIndent ? Float.toString(BookmarkSupport.convertUnit(currentCellAttr.rightIndent) / 1000f) : "0").append("pt").append(" ")
                        .append(currentCellAttr.hasBottomIndent ? Float.toString(BookmarkSupport.convertUnit(currentCellAttr.bottomIndent) / 1000f) : "0").append("pt").append(" ")
                        .append(currentCellAttr.hasLeftIndent ? Float.toString(BookmarkSupport.convertUnit(currentCellAttr.leftIndent) / 1000f) : "0").append("pt").toString();
            }
            if (sPaddings != null && sPaddings.length() > 0) {
                styleValue.addAttribute("padding", sPaddings);
            }

            if (currentCellAttr.setFit && currentCellAttr.isFit) {
                styleValue.addAttribute("text-fit", "100%");
            }

            // Text direction falls back to the previous cell. Values 1 and 4 set layout-flow,
            // values 2 and 3 rotate by 90 and -90, and any other value writes nothing.
            if (currentCellAttr.hasTextDirection) {
                int tExt = currentCellAttr.textDirection;
                String name = "layout-flow", value = null;
                if (tExt == 1) {
                    value = "vertical-ideographic";
                } else if (tExt == 4) {
                    value = "horizontal-ideographic";
                } else if (tExt == 2) {
                    name = "mso-rotate";
                    value = "90";
                } else if (tExt == 3) {
                    name = "mso-rotate";
                    value = "-90";
                }
                if (value != null) {
                    styleValue.addAttribute(name, value);
                }
            } else if (lastCellAttr != null && lastCellAttr.hasTextDirection) {
                int tExt = lastCellAttr.textDirection;
                String name = "layout-flow", value = null;
                if (tExt == 1) {
                    value = "vertical-ideographic";
                } else if (tExt == 4) {
                    value = "horizontal-ideographic";
                } else if (tExt == 2) {
                    name = "mso-rotate";
                    value = "90";
                } else if (tExt == 3) {
                    name = "mso-rotate";
                    value = "-90";
                }
                if (value != null) {
                    styleValue.addAttribute(name, value);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            // Runs even after a caught exception, so the td always gets a style attribute holding
            // whatever was added before the failure.
            CompoundAttribute attribute = new CompoundAttribute("style", styleValue);
            tdElement.add(attribute);
        }

        Object cell = TableUtils.getCellElement(sheet, row, col);
        // Content is written only for a merged-range cell and only when doors is non-null.
        if (cell instanceof BasicRange && doors != null) {
            BasicRange cellRange2 = (BasicRange) cell;
            int startRowInner = cellRange2.getStartRow();
            int endRowInner = startRowInner + cellRange2.getRowCount();
            int copyLen = 0;
            boolean nestedTable2 = false;
            for (int r2 = startRowInner; r2 < endRowInner; r2++) {
                objects2 = doors.getSingleRowObjectForFC(r2);
                copyLen = doors.getRowDataLength(r2);
                // A row whose first object is null ends the cell's content.
                if (objects2[0] == null) {
                    break;
                }
                // Only the last row gets lastOffset set before it is written. It is the paragraph
                // start plus the lengths of the following runs up to the first null.
                if (r2 == endRowInner - 1) {
                    ParagraphElement pTemp = (ParagraphElement) objects2[0];
                    lastOffset = pTemp.getStartOffset(document);
                    int len = objects2.length;
                    for (int ii = 1; ii < len; ii++)// add the lengths of the text runs that follow
                    {
                        Text attrTemp = (Text) objects2[ii];
                        if (attrTemp == null) {
                            break;
                        }
                        lastOffset += attrTemp.length();
                    }
                }

                if (TableUtils.isTableElement((Element2) objects2[0], document)) {// 嵌套表格
                    writeSheetHtml(tdElement, objects2, null);
                    // A nested table in the second-to-last row makes the last row's paragraph be
                    // written with the nested flag. For example, rows 10 to 13 with a table at row
                    // 12 flag row 13.
                    if (r2 == endRowInner - 2) {
                        nestedTable2 = true;
                    }
                } else {
                    writeParagraph(tdElement, objects2, copyLen, null, nestedTable2, true);
                }
                // Reset after every row, so earlier rows always see -1.
                lastOffset = -1;
            }

            // Bookmarks go on the td's parent, after all of the cell's content.
            writeBookmarks(tdElement.getParent());
        }
    }

    private boolean stateFlag;

    private Vector<Long> notePositions = new Vector<Long>();

    private IntList rangeCodes;

    private IntList rangeIds;

    private IntList markCodes;

    private IntList markIds;

    private IntList fieldIds;

    private IntList noteCodes;

    private IntList extraCodes;

    private boolean hasFrames;

    private boolean skipNext;

    private boolean styleWritten;

    private boolean innerFieldOpen;

    /** Never read; the footnote list sets footnoteAnchorPending (the back-link is written once per note). */

    private boolean writingNote;

    private Vector<Long> markStarts;

    private Vector<Long> markEnds;

    private HashMap<Integer, String> listStyleNames;

    private ExportContext doorsItem;

    private int sectionIndex;

    private CellAttrSource cellAttrs;

    // Inserts the field marks of one table row into the sorted offset list.
    private void addFieldPositions(Vector<Long> startPos, IntList icodes, IntList idata, int row) {

        try {
            int ncells = table.getColumnCount(row);
            if (ncells < 1) return;
            // fields in the row
            Field bookmark = null;
            Object[] fields = table.getSingleRowObjectForFC(row);
            long start, end, mid;
            long vcodes;
            int pos;
            long vpos;
            int sz = 0;
            int iid = 0;
            for (int c = 0; c < ncells; c++) {
                bookmark = (Field)fields[c];
                if (bookmark == null) continue;

                iid = bookmark.getFieldID();
                start = document.getPosition(bookmark.getStartID());
                mid = document.getPosition(bookmark.getMiddleID()) - 1;
                end = document.getPosition(bookmark.getEndID()) - 1;

                // Keep this test ahead of the marker branch: a field with a separator must have
                // start, separator and end in strictly increasing order.
                if (end > mid && mid > start && start >= 0) {
                    // field with start, separator and end marks
                    sz = startPos.size();
                    pos = -1;
                    // A new field is placed at the front if it ends before the first entry, or
                    // into the first gap between neighbours that encloses it whole. Example:
                    // entries [10, 50] and a field at 20, 25, 30 give [10, 20, 25, 30, 50]. With
                    // fewer than two entries the loop does not run and the marks are appended.
                    for (int i = 0; i < sz - 1; i++) {
                        vpos = startPos.elementAt(i).longValue();
                        vcodes = startPos.elementAt(i + 1).longValue();
                        if (i == 0 && end < vpos) {
                            pos = 0;
                            break;
                        }
                        if (start > vpos && end < vcodes) {
                            pos = i + 1;
                            break;
                        }
                    }
                    // startPos, icodes and idata are parallel lists, so every insert or append
                    // must touch all three at the same index.
                    if (pos >= 0) {
                        startPos.insertElementAt(Long.valueOf(start), pos);
                        icodes.insert(19, pos);
                        idata.insert(iid, pos);

                        startPos.insertElementAt(Long.valueOf(mid), pos + 1);
                        icodes.insert(20, pos + 1);
                        idata.insert(iid, pos + 1);

                        startPos.insertElementAt(Long.valueOf(end), pos + 2);
                        icodes.insert(21, pos + 2);
                        idata.insert(iid, pos + 2);
                    } else {
                        startPos.addElement(Long.valueOf(start));
                        startPos.addElement(Long.valueOf(mid));
                        startPos.addElement(Long.valueOf(end));
                        icodes.add(19);
                        icodes.add(20);
                        icodes.add(21);
                        idata.add(iid);
                        idata.add(iid);
                        idata.add(iid);
                    }
                    // Only fields with a separator are registered, and they are keyed by their end
                    // offset.
                    fieldsByOffset.put(Long.valueOf(end), bookmark);
                } else if (BookmarkSupport.isResultlessField(iid) && mid < 0 && end > start && start >= 0) {
                    // field without separator
                    // 19  -> start tag(start)
                    // 21  -> end tag(end)
                    sz = startPos.size();
                    pos = -1;
                    for (int i = 0; i < sz - 1; i++) {
                        vpos = startPos.elementAt(i).longValue();
                        vcodes = startPos.elementAt(i + 1).longValue();
                        if (i == 0 && end < vpos) {
                            pos = 0;
                            break;
                        }
                        if (start > vpos && end < vcodes) {
                            pos = i + 1;
                            break;
                        }
                    }
                    if (pos >= 0) {
                        startPos.insertElementAt(Long.valueOf(start), pos);
                        icodes.insert(19, pos);
                        idata.insert(iid, pos);

                        startPos.insertElementAt(Long.valueOf(end), pos + 1);
                        icodes.insert(21, pos + 1);
                        idata.insert(iid, pos + 1);
                    } else {
                        startPos.addElement(Long.valueOf(start));
                        startPos.addElement(Long.valueOf(end));
                        icodes.add(19);
                        icodes.add(21);
                        idata.add(iid);
                        idata.add(iid);
                    }
                }
            }
        }
        catch(Exception e){
            FcShapeLayout.logException(e);
        }
    }

    private Element addTableRow(Element parseElem, int rowIndex, Worksheet sheet,
                                DefaultIValue rowStyle) throws Exception {

        Element element = parseElem.addElement("tr");
        try {
            // Page-break avoidance is set only when the row attribute queried with 16261 is
            // exactly zero.
            if (sheet.getRowExtAttrIndex(rowIndex, 16261) == 0) {
                rowStyle.addAttribute("page-break-inside", "avoid");
            }
            //Row height
            int rowHeight = sheet.getRowExtAttrIndex(rowIndex, 16260);
            // A height of zero or less, or Integer.MAX_VALUE, writes no height and no height rule.
            // Example: a scaled length of 12000 gives "12.0pt".
            if ((rowHeight > 0) && (rowHeight != Integer.MAX_VALUE)) {
                rowStyle.addAttribute("height",
                        BookmarkSupport.convertUnit(rowHeight) / 1000f + "pt");
                if (sheet.getRowExtAttrIndex(rowIndex, 16269) == 1) {
                    rowStyle.addAttribute("mso-height-rule",
                            "exactly");
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return element;

    }

    private void addRevisionAttrs(Element element, AttributeSet2 attrSet) {

        int[] rev = styleHelper.getRevision(attrSet);
        if (rev == null) return;
        int n = styleHelper.getRevisionCount(rev);

        for (int i = 0; i < n; i++) {
            int rt = styleHelper.getRevisionType(rev, i);
            String time = BookmarkSupport.formatDate(styleHelper.getRevisionTime(rev, i), false, calendar);
            String username = styleHelper.getRevisionAuthor(rev, i);

            // find item object attribute
            CompoundAttribute coattr;
            List attrs = element.attributes();
            Object attr;
            int len = attrs.size();
            DefaultIValue dv = null;
            // Keeps the last matching compound attribute. The search is repeated for every
            // revision.
            for (int m = 0; m < len; m++) {
                attr = attrs.get(m);
                if (attr == null) continue;
                if (attr instanceof CompoundAttribute) {
                    coattr = (CompoundAttribute)attr;
                    if (coattr.getData() == null || !(coattr.getData() instanceof DefaultIValue)) continue;
                    dv = (DefaultIValue)coattr.getData();
                }
            }
            // If the element has no style attribute with a DefaultIValue, the method returns at
            // once and skips all remaining revisions.
            if (dv == null)
                return;
            // Only revision types 1, 2 and 12 are written, each as "author time". Other types are
            // skipped.
            switch (rt) {
                case 2:
                    dv.addAttribute("mso-table-deleted", username + " " + time);
                    break;
                case 1:
                    dv.addAttribute("mso-table-inserted", username + " " + time);
                    break;
                case 12:
                    dv.addAttribute("mso-table-prop-change", username + " " + time);
                    break;
                default:
                    break;
            }
        }
    }

    private String fontFamilyOf(int code) {
        switch (code) {
            case 1:
                return "roman";
            case 2:
                return "swiss";
            case 3:
                return "modern";
            case 4:
                return "script";
            case 5:
                return "decorative";
        }
        // Family codes outside 1 to 5 map to "auto".
        return "auto";
    }

    private void addMisalignedRowsFallback(Element parseElem) {
        try {
            // The zero-width, borderless cell is emitted only inside the conditional comment.
            Branch branch = parseElem.addIFElement("[if !supportMisalignedRows]", (short) 15);
            Element td = branch.addElement("td");
            DefaultIValue tdstyle = new DefaultIValue();
            tdstyle.setQuoteStrategy(2);
            tdstyle.addAttribute("border", "none");
            td.add(new CompoundAttribute("style", tdstyle));
            td.addAttribute("width", "0");
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void addFontFace(FontInfo info) {
        try {
            byte fmly = info.getFamily();
            byte[] panose = info.getPanose();
            if (panose == null)
                panose = FieldChars.DEFAULT_PANOSE;
            String fontname = info.getName();
            String altname = info.getAltName();

            DefaultIValue atset = new DefaultIValue(true);
            atset.addAttribute("font-family", fontname);
            String str = "";
            // Needs at least ten panose bytes. Fewer throw, and the failure is logged with no
            // @font-face written.
            for (int m = 0; m < 10; m++) {
                str += (int)panose[m] + " ";
            }
            atset.addAttribute("panose-1", str.trim());

            if (altname != null && !altname.equalsIgnoreCase(fontname))
                atset.addAttribute("mso-font-alt", altname);

            boolean has = false;
            byte[] bs = info.getCharsetData();
            if (bs != null && bs.length > 0) {
                // Only the first charset byte is used as the charset, read unsigned, so byte -128
                // gives 128.
                atset.addAttribute("mso-font-charset", Integer.toString(bs[0] & 0xff));
                has = true;
            } else {
                atset.addAttribute("mso-font-charset", "0");
            }

            atset.addAttribute("mso-generic-font-family", fontFamilyOf(fmly));
            atset.addAttribute("mso-font-pitch", "variable");

            String sig = "0 0 0 0 0 0";
            // The signature needs bytes 1 to 24, packed four at a time into six values. Otherwise
            // it stays all zeros.
            if (has && bs.length > 24)
                sig = HtmlUtils.packArgb(bs[1], bs[2], bs[3], bs[4]) + " " +
                        HtmlUtils.packArgb(bs[5], bs[6], bs[7], bs[8]) + " " +
                        HtmlUtils.packArgb(bs[9], bs[10], bs[11], bs[12]) + " " +
                        HtmlUtils.packArgb(bs[13], bs[14], bs[15], bs[16]) + " " +
                        HtmlUtils.packArgb(bs[17], bs[18], bs[19], bs[20]) + " " +
                        HtmlUtils.packArgb(bs[21], bs[22], bs[23], bs[24]);
            atset.addAttribute("mso-font-signature", sig);
            if (atset.size() > 0) {
                atset.setQuoteStrategy(2);
                bodyElement2.addSpeicalElement("@font-face", (short) 20).add(new CompoundAttribute("style", atset));
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Codes 1 to 6 give headings, 96 gives address and 101 gives pre. Any other code gives a plain
     * p.
     */
    static Element addParagraphElement(Element parElement, int nodestyle) {
        String pname = "p";
        switch (nodestyle) {
            case 1:
                pname = "h1";
                break;
            case 2:
                pname = "h2";
                break;
            case 3:
                pname = "h3";
                break;
            case 4:
                pname = "h4";
                break;
            case 5:
                pname = "h5";
                break;
            case 6:
                pname = "h6";
                break;
            case 96:
                pname = "address";
                break;
            case 101:
                pname = "pre";
                break;
            default:
                break;
        }
        return parElement.addElement(pname);
    }

    private DefaultIValue addPlaceholderCell(Element elem, int cellWidth, int gridSpan,
                                             String mStr, DefaultIValue tblStyle) {

        Element cell = elem.addElement("td");
        DefaultIValue cellStyle = new DefaultIValue();
        cellStyle.setQuoteStrategy(2);
        try {
            cell.addAttribute("width", Integer.toString(cellWidth));
            if (gridSpan > 1)
                cell.addAttribute("colspan", Integer.toString(gridSpan));

            cellStyle.addAttribute("mso-cell-special", "placeholder");
            cellStyle.addAttribute("border", "none");
            cellStyle.addAttribute("padding", "0pt 0pt 0pt 0pt");

            Element para = cell.addElement("p");
            para.addAttribute("class", "MsoNormal");
            para.addText(" ");
            // Converts the width to thousandths before scaling, then back to points. mStr is the
            // name of the property written on the table style.
            int cw = (int) (cellWidth / Units.pixelScale * 1000f);
            tblStyle.addAttribute(mStr, BookmarkSupport.convertUnit(cw) / 1000f + "pt");
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            // Attached in finally, so the cell gets its style even when filling it fails.
            cell.add(new CompoundAttribute("style", cellStyle));
        }
        return cellStyle;
    }

    private Element writeTextRun(Element p, Element parent,
                                 Element2 segment, long startOffset, String subtext) throws Exception {
        // Field handling applies only while marks remain to consume and the segment carries field
        // attributes.
        if (fieldActive && styleHelper.isField(segment.getAttributes())) {
            p = writeFieldRange(p, parent, segment, startOffset, subtext);
        } else {
            writeSegment(p, segment, startOffset, subtext);
        }
        return p;
    }

    /**
     * Walks the marks in cellPositions, with the codes and ids at the same index in cellFirstValues and
     * cellSecondValues, using colIndex as the cursor. Example: at offset 10 with "abcd" and the next mark
     * at 12, "ab" is written as text, then the call repeats at offset 12 with "cd".
     */
    private Element writeFieldRange(Element p, Element parent,
                                    Element2 segment, long startOffset, String subtext) throws Exception {
        if (colIndex >= cellPositions.size()) {
            fieldActive = false;
            writeSegment(parent, segment, startOffset, subtext);
            return p;
        }
        long charOffset = cellPositions.elementAt(colIndex).longValue();
        // The character at a mark offset is the mark itself, so it is consumed without being
        // written as text.
        if (startOffset == charOffset) {
            int icode = cellFirstValues.get(colIndex);
            int idata = cellSecondValues.get(colIndex);

            if (icode == 19) {
                depth++;
                currentField = new ElementRecord(true);
                currentField.index = idata;
                currentField.level = 19;
                currentField.startTime = startOffset;
                fieldStack.addElement(currentField);
                p = openField(p, segment, startOffset);
            } else if (icode == 20) {
                writeFieldSeparator(p, segment, startOffset);
                p = endOpenElement(p, parent, segment, startOffset);
            } else if (icode == 21) {
                // An end mark inside the field result closes against the parent element, not the
                // result element.
                if (isInFieldResult())
                    p = parent;
                writeFieldCode(p);
                p = closeField(p, parent, segment, startOffset);
            }
            colIndex++;
            startOffset++;
            subtext = subtext.substring(1);
            // Once every mark is consumed, the following segments skip this method in
            // writeTextRun.
            if (colIndex == cellPositions.size()) {
                fieldActive = false;
            }
        } else if (startOffset < charOffset) {
            long len = startOffset + subtext.length();
            if (len <= charOffset) {
                addTextRun(p, segment, startOffset, subtext);
                return p;
            } else if (len > charOffset) {
                int sublen = (int) (charOffset - startOffset);
                String str = subtext.substring(0, sublen);
                addTextRun(p, segment, startOffset, str);
                subtext = subtext.substring(sublen);
                startOffset += sublen;
            }
        } else if (startOffset > charOffset) {
            if (colIndex >= cellPositions.size() - 1) {
                writeSegment(parent, segment, startOffset, subtext);
                fieldActive = false;
                return parent;
            } else {
                writeSegment(parent, segment, startOffset, subtext);
                colIndex++;
            }
            return parent;
        }

        // Each call handles at most one mark or one run of text before a mark, then recurses on
        // what is left of the segment, so the recursion depth grows with the number of marks
        // inside one segment.
        if (subtext.length() > 0)
            p = writeFieldRange(p, parent,
                    segment, startOffset, subtext);
        return p;

    }

    /**
     * Codes not listed here, including 0 and 12, map to "red".
     */
    private String colorNameOf(int val) {
        String rt = "red";
        switch (val) {
            case 1:
                rt = "black";
                break;
            case 2:
                rt = "black";
                break;
            case 5:
                rt = "black";
                break;
            case 10:
                rt = "olive";
                break;
            case 13:
                rt = "white";
                break;
            case 3:
                rt = "blue";
                break;
            case 4:
                rt = "aqua";
                break;
            case 9:
                rt = "fuchsia";
                break;
            case 11:
                rt = "fuchsia";
                break;
            case 14:
                rt = "yellow";
                break;
            case 16:
                rt = "teal";
                break;
            case 15:
                rt = "navy";
                break;
            case 17:
                rt = "green";
                break;
            case 19:
                rt = "maroon";
                break;
            case 6:
                rt = "gray";
                break;
            case 18:
                rt = "purple";
                break;
            case 8:
                rt = "silver";
                break;
            case 7:
                rt = "lime";
                break;
            case 20:
                rt = "olive";
                break;
            default:
                break;
        }
        return rt;
    }


    private String leaderText(float dw, int lw, float fontsize) {
        // The repeat count comes from the leader width relative to the font size. Example: dw 29
        // and fontsize 10 give 10, so dashes repeat 9 times, dots repeat 10 times (from 10.74
        // rounded to 11), and underscores repeat 5 times.
        int len = Math.round(dw / 0.29f / fontsize);
        String EM;
        if (lw == 0) {
            EM = " ";
        } else if (lw == 1) {
            EM = ".";
            len = Math.round(dw / 0.27f / fontsize);
        } else if (lw == 2) {
            EM = "-";
        } else if (lw == 3) {
            EM = "_";
            len /= 2;
        } else if (lw == 4) {
            EM = String.valueOf((char) 183);
        } else {
            // An unknown leader style produces an empty string.
            EM = "";
        }
        // Underscores are halved and are not reduced by one. Any other style is reduced by one
        // when the count is above one.
        if (lw == 3) {
            return repeat(len, EM);
        }

        if (len > 1)
            len -= 1;
        return repeat(len, EM);
    }

    private void writeViewTree(LayoutView view) {
        if (view == null) return;
        try {
            // Views of type 0 are collected as floats, and their children are not visited. Every
            // other view is walked into before its siblings.
            if (view.getType() != 0) {
                LayoutView chd = view.getChildView();
                writeViewTree(chd);
            } else {
                collectFloat(view);
            }
            LayoutView next = view.getNextView();
            writeViewTree(next);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void flushTextBuffer(Element p) {
        // An empty buffer adds no text node.
        if (textBuffer.size() > 0) {
            p.addText(textBuffer.toString());
            textBuffer.clear();
        }
    }

    private void writeFootnoteBody(PageContainerView paraView) {
        paraView = findParagraphView(paraView);
        // With no paragraph view found, the note body writes nothing.
        if (paraView != null) {
            LayoutView child = paraView.getChildView();
            writeViewTree(child);
        }
    }

    private void writeFootnoteList(Element parseElm) throws Exception {
        // Set before any section is written, so the hidden-field flush in openField and closeField
        // is skipped for notes.
        this.noteType = 1;
        Element p = parseElm.addElement("DIV");
        DefaultIValue divStyle = new DefaultIValue();
        divStyle.addAttribute("mso-element", "footnote-list");
        p.add(new CompoundAttribute("style", divStyle));

        Branch branch = p.addIFElement("[if !supportFootnotes]", (short) 15);
        Element parElem = branch.addElement("BR");
        parElem.addAttribute("clear", "all");
        parElem = branch.addElement("hr");
        parElem.addAttribute("align", "left");
        parElem.addAttribute("size", "1");
        parElem.addAttribute("width", "33%");

        footnoteIndex = 0;
        while (footnoteIndex < footnoteCount) {
            footnoteAnchorPending = true;
            // The index is incremented before writeSection, so sections receive note numbers
            // starting at 1.
            ComposeElement segment = (ComposeElement) footnotes.get(footnoteIndex++);
            writeSection(p, segment, footnoteIndex);
        }

    }

    private String repeat(int n, String ch) {
        // A count of zero or less returns an empty string.
        String ret = "";
        for (int i = 0; i < n; i++)
            ret += ch;
        return ret;
    }

    // Opens the field region that starts at the given offset.
    private Element openField(Element elem, Element2 segment, long offset) {
        // Bookmark ends are written before starts, so a range that closes at this offset ends
        // before a new one opens.
        if (trackChanges) {
            writeBookmarkEnds(elem, offset);
            writeBookmarkStarts(elem, offset);
        }
        // Drops the lowest pending offset, not necessarily this one, then writes the markers only.
        // This is never done while notes are written, because noteType is then non-zero.
        if (fieldHidden && noteType == 0 &&
                BookmarkSupport.overlapsSet(offset, offset, sortedOffsets)) {
            sortedOffsets.remove(sortedOffsets.first());
            writeMarkersOnly(elem, segment, offset);
        }
        // the fields whose separator endOpenElement writes get their begin mark here
        if (BookmarkSupport.isFieldCode(currentField.index) || BookmarkSupport.isFieldResultCode(currentField.index)) {
            // Inside append mode, field 66 only records that an inner field is open and writes no
            // begin mark.
            if (appendMode && currentField.index == 66) {
                innerFieldOpen = true;
            } else {
                if(currentField.index == 86)
                    appendMode = true;
                else if (appendMode && currentField.index == 71 && depth == 3)
                    layout.nestedField = true;

                // Outside a table the begin mark is wrapped in a conditional comment, and that
                // comment is returned, so the caller keeps adding content inside it.
                if (isOutsideTable()) {
                    elem = elem.addIFComment("[if supportFields]");
                }
                writeFieldBegin(addStyledElement(elem, segment.getAttributes(), false, false));
            }
        }
        return elem;
    }

    private PageContainerView findParagraphView(LayoutView pview) {
        // Follows only the first-child chain. It returns null when no view of type 3 is found.
        while (pview != null) {
            if (pview.getType() == 3)
                break;
            pview = pview.getChildView();
        }
        return (PageContainerView)pview;
    }

    private void writeFieldSeparator(Element elem, Element2 segment, long offset) throws Exception {
        // A separator with no open field writes nothing.
        if (depth > 0) {
            currentField = fieldStack.elementAt(depth - 1);

            if (BookmarkSupport.isTextField(currentField.index)) {
                String text = normalizeFieldCode(currentField.text);
                if (text.length() > 0) {
                    // The code text is given an offset that ends at the separator, as though it
                    // came just before the separator.
                    writeSegment(elem, segment,
                            offset - text.length(), text);
                }
            }
        }
    }

    private boolean containsTab(String text) {
        boolean rt = false;
        char c;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);
            if (c == '\t') return true;
        }
        return rt;
    }

    // Closes the innermost open field region at the given offset.
    private Element closeField(Element elem, Element parElem, Element2 segment, long offset) {
        if (depth > 0) {
            if (trackChanges) {
                writeBookmarkEnds(elem, offset);
                writeBookmarkStarts(elem, offset);
            }
            if (fieldHidden && noteType == 0 &&
                    BookmarkSupport.overlapsSet(offset, offset, sortedOffsets)) {
                sortedOffsets.remove(sortedOffsets.first());
                writeMarkersOnly(elem, segment, offset);
            }
            currentField = fieldStack.elementAt(depth - 1);
            if((BookmarkSupport.isFieldCode(currentField.index) ||
                    BookmarkSupport.isFieldResultCode(currentField.index) ||
                    currentField.index == 124 || currentField.index == 126)){
                // Mirrors openField: field 66 in append mode writes no end mark, and later content
                // goes to the parent element.
                if (appendMode && currentField.index == 66) {
                    innerFieldOpen = false;
                    elem = parElem;
                } else {
                    if (currentField.index == 86)
                        appendMode = false;
                    else if (appendMode && currentField.index == 71)
                        layout.nestedField = false;
                    else if (currentField.index == 131)
                        writeTextField(elem, segment, offset);
                    else if (currentField.index == 132)
                        writeCheckBoxField(elem, segment, offset);
                    else if (currentField.index == 133)
                        writeDropDownField(elem, segment, offset);
                    else if (currentField.index == 134)
                        writeAddinData(elem, segment, offset);
                    Element target = elem;
                    // Unlike openField, the conditional comment only wraps the end mark and is not
                    // returned.
                    if (isOutsideTable()) {
                        target = elem.addIFComment("[if supportFields]");
                    }
                    writeFieldEnd(addStyledElement(target, segment.getAttributes(), false, false));
                }
            }
            // The stack slot is popped only when depth is above zero, so an end mark with no open
            // field is ignored.
            fieldStack.removeElementAt(--depth);
            currentField = null;
        }
        return elem;

    }

    private DoorsSheet sysSheet;

    private boolean savedFieldActive;

    protected ParagraphModel savedParagraphModel;

    private boolean savedAppendMode;

    private boolean savedUseParentElement;

    private boolean savedPendingAttr;

    private boolean savedHasBookmarks;

    private boolean firstRowPending;

    private boolean useParentElement;

    private boolean layoutDirty;

	private int listDepth;

	private IntList endValues;

	private IntList cellFirstValues;

	private IntList cellSecondValues;

	private IntList fullRangeFirstValues;

    private boolean pendingRevision;

	private Vector<String> pendingNames;

	private IntList middleSecondValues;

	private int savedDepth;

	private boolean fieldFlag2;

	private IntList fullRangeSecondValues;

	private int savedColIndex;

	private IntList headValues;

	private IntList middleFirstValues;

	private Vector<Long> fieldEnds2;

	private Vector<Long> fieldStarts2;

	private Vector<Long> fieldPositions3;

private void collectFieldsInRange(long from, long to) {
		
		try {
			trackChanges = false;
			// bookmarkNames, bookmarkStarts and bookmarkEnds (the document's bookmarks) are read as parallel lists and must have the
			// same length.
			int count = bookmarkNames.size();
			// Returning here leaves the previous result lists uncleared, but trackChanges is
			// already false.
			if (count < 1)
				return;

			bookmarkStarts3.clear();
			bookmarkEnds3.clear();
			bookmarkNames2.clear();
			breakPositions.clear();
			fieldPositions2.clear();

			for (int i = 0; i < count; i++) {
				long start = bookmarkStarts.elementAt(i);
				long end = bookmarkEnds.elementAt(i);
				// A field is kept only if it lies wholly inside the half-open range [from, to). A
				// field that ends exactly at to is left out, and so is one whose start is after
				// its end.
				if (start <= end && start >= from && end < to) {
					String name = bookmarkNames.elementAt(i);
					// Each start is recorded in two lists, and each end below in two lists, so
					// later code can consume one copy and keep the other.
					bookmarkStarts3.addElement(start);
					breakPositions.addElement(start);
					bookmarkNames2.addElement(name);
					bookmarkEnds3.addElement(end);
					fieldPositions2.addElement(end);
				}
			}
			// trackChanges becomes true only when at least one field falls in the range.
			if (bookmarkNames2.size() > 0)
				trackChanges = true;

		} catch (Exception ex) {
			trackChanges = false;
			FcShapeLayout.logException(ex);
		}
	}

	// Strips a trailing \* MERGEFORMAT and rebuilds the code around its \@ switch;
	// codes without that switch are returned unchanged.
	static String normalizeFieldCode(String text) {

		try {

			String code = text.trim();

			if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				// 14 is the length of the text \* MERGEFORMAT. The match ignores case because it
				// tests the upper-cased code.
				code = code.substring(0, code.length() - 14).trim();
			}

			StringBuffer sb = new StringBuffer();

			int index = code.indexOf("\\@");

			if (index >= 0) {

				if (index == 0) {

					// A code that starts with the switch gets a leading space in the prefix, so
					// the prefix never begins with \@.
					sb.append(" ");

				}

				// key skips the two characters of \@. For example, "DATE \@ dd" gives index 5 and
				// key 7, so the prefix is "DATE \@ " and the suffix is "dd".
				int key=index + 2;
				sb.append(code.substring(0, key) + " ");

				String suffix = code.substring(key).trim();

				// Each end loses at most one quote, and each end is checked on its own, so an
				// unpaired quote at either end is removed too.
				if (suffix.startsWith("\"")) {
					suffix = suffix.substring(1);
				}

				if (suffix.endsWith("\"")) {
					suffix = suffix.substring(0, suffix.length() - 1);
				}

				text = BookmarkSupport.applyPictureFormat(sb.toString(), suffix.trim());

			}

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}

		return text;
	}

	private void collectRowRanges(long from, long to) {

		try {

			fieldActive = false;
			int count = fieldMiddlePositions.size();

			// Fewer than two positions can never make a usable set, so the lists are not even
			// cleared. fieldActive is false on this path.
			if (count < 2)
				return;

			cellPositions.clear();
			cellFirstValues.clear();
			cellSecondValues.clear();

			colIndex = 0;
			depth = 0;
			fieldStack.clear();

			for (int i = 0; i < count; i++) {

				long start = fieldMiddlePositions.elementAt(i);

				// Only the start position is tested against the half-open range [from, to).
				if (start >= from && start < to) {

					cellPositions.addElement(start);
					cellFirstValues.add(middleFirstValues.get(i));
					cellSecondValues.add(middleSecondValues.get(i));

				}

			}

			int visibleCount = cellPositions.size();

			// At least two positions must fall in range before fieldActive is set.
			if (visibleCount < 2)
				return;

			fieldActive = true;

			// A copy is kept only for this particular range.
			if (from == 1152921504606846976L && to == 3458764513820540928L) {

				// New instances replace the earlier snapshot lists instead of clearing them in
				// place.
				elementOffsets = new Vector<>(visibleCount);
				fullRangeFirstValues = new IntList(visibleCount);
				fullRangeSecondValues = new IntList(visibleCount);

				for (int i = 0; i < visibleCount; i++) {
					elementOffsets.add(cellPositions.elementAt(i));
					fullRangeFirstValues.add(cellFirstValues.get(i));
					fullRangeSecondValues.add(cellSecondValues.get(i));
				}

			}

		} catch (Exception ex) {

			fieldActive = false;
			FcShapeLayout.logException(ex);

		}

	}

// true saves the current field and bookmark state and resets it; false restores the saved state.
protected void swapSavedState(boolean save) {

    try {

        ParagraphModel model = null;

        if (save) {

            // The save slots are emptied first, so a save never mixes in leftovers from an earlier
            // save.
            inHeader = false;
            startOffsets.clear();
            endOffsets.clear();
            fieldCodeStarts.clear();
            fieldPositions.clear();
            fieldNames.clear();
            pendingNames = null;
            savedPendingCodes.clear();
            hasSections2 = false;
            cachedHyperLink = null;
            savedAppendMode = false;
            savedUseParentElement = false;

            savedFieldActive = false;

            paragraphStarts.clear();
            footnoteIndexes.clear();
            bodyBuffer.clear();
            savedColIndex = 0;
            savedDepth = 0;
            defaultStyle = null;
            fieldCodes.clear();

            if (fieldActive) {

                savedFieldActive = fieldActive;

                int count = cellPositions.size();
                for (int i = 0; i < count; i++) {
                    paragraphStarts.add(cellPositions.elementAt(i));
                    footnoteIndexes.add(cellFirstValues.get(i));
                    bodyBuffer.add(cellSecondValues.get(i));
                }

                savedColIndex = colIndex;
                savedDepth = depth;
                defaultStyle = currentField;
                fieldCodes.addAll(fieldStack);

                fieldActive = false;
                cellPositions.clear();
                cellFirstValues.clear();
                cellSecondValues.clear();
                colIndex = 0;
                depth = 0;
                currentField = null;
                fieldStack.clear();

            }

            if (trackChanges) {

                inHeader = trackChanges;
                startOffsets.addAll(bookmarkStarts3);
                endOffsets.addAll(bookmarkEnds3);
                fieldCodeStarts.addAll(breakPositions);
                fieldPositions.addAll(fieldPositions2);
                fieldNames.addAll(bookmarkNames2);

                trackChanges = false;
                bookmarkStarts3.clear();
                bookmarkEnds3.clear();
                bookmarkNames2.clear();
                breakPositions.clear();
                fieldPositions2.clear();

            }

            pendingNames = linkTargets;
            // savedPendingCodes takes the bookmarks vector itself rather than a copy, so the
            // bookmarks.clear() below acts on that same vector.
            savedPendingCodes = bookmarks;
            hasSections2 = layout.linkActive;
            cachedHyperLink = hyperLink;
            savedAppendMode = appendMode;
            savedUseParentElement = useParentElement;

            linkTargets = null;
            bookmarks.clear();
            layout.linkActive = false;
            hyperLink = null;
            appendMode = false;
            useParentElement = false;

            colorIndex = noteType;
            savedPendingAttr = hasPendingAttr;
            hasPendingAttr = false;
            inField = hasFootnotes;
            savedHasBookmarks = hasBookmarks;
            hasBookmarks = false;
            savedAttributes = layout.pendingAttributes;
            layout.pendingAttributes = null;
            currentParagraph2 = currentParagraph;
            currentParagraph = null;
            boldOpen = fieldFlag;
            fieldFlag = false;
            hasPendingBreak = hasFields;
            hasFields = false;
            currentElement = currentParent;
            currentParent = null;

            listDepth = nestingLevel;
            fixedLayout = layout.hasParagraphModel;
            savedParagraphModel = layout.paragraphModel;
            nestingLevel = 0;
            layout.hasParagraphModel = false;

        } else {

            // Restore first clears the live state, so anything collected between save and restore
            // is dropped before the saved copies go back.
            trackChanges = false;
            bookmarkStarts3.clear();
            bookmarkEnds3.clear();
            breakPositions.clear();
            fieldPositions2.clear();
            bookmarkNames2.clear();
            linkTargets = null;
            bookmarks.clear();
            layout.linkActive = false;
            hyperLink = null;
            appendMode = false;
            useParentElement = false;
            fieldActive = false;
            cellPositions.clear();
            cellFirstValues.clear();
            cellSecondValues.clear();
            colIndex = 0;
            depth = 0;
            currentField = null;
            fieldStack.clear();

            if (savedFieldActive) {

                fieldActive = savedFieldActive;
                int count = paragraphStarts.size();

                for (int i = 0; i < count; i++) {
                    cellPositions.add(paragraphStarts.elementAt(i));
                    cellFirstValues.add(footnoteIndexes.get(i));
                    cellSecondValues.add(bodyBuffer.get(i));
                }

                colIndex = savedColIndex;
                depth = savedDepth;
                currentField = defaultStyle;
                fieldStack.addAll(fieldCodes);

            }

            if (inHeader) {

                trackChanges = inHeader;
                bookmarkStarts3.addAll(startOffsets);
                bookmarkEnds3.addAll(endOffsets);
                breakPositions.addAll(fieldCodeStarts);
                fieldPositions2.addAll(fieldPositions);
                bookmarkNames2.addAll(fieldNames);

            }

            linkTargets = pendingNames;
            bookmarks = savedPendingCodes;
            layout.linkActive = hasSections2;
            hyperLink = cachedHyperLink;
            appendMode = savedAppendMode;
            useParentElement = savedUseParentElement;

            noteType = colorIndex;
            hasPendingAttr = savedPendingAttr;
            hasFootnotes = inField;
            hasBookmarks = savedHasBookmarks;
            layout.pendingAttributes = savedAttributes;
            currentParagraph = currentParagraph2;
            fieldFlag = boldOpen;
            hasFields = hasPendingBreak;
            currentParent = currentElement;
            nestingLevel = listDepth;
            layout.hasParagraphModel = fixedLayout;
            model = savedParagraphModel;

        }

        // On save this sets layout.paragraphModel to null, because model stays null on that path;
        // on restore it puts back the saved model.
        layout.paragraphModel = model;

    } catch (Exception ex) {

        FcShapeLayout.logException(ex);

    }

}

	private Element endOpenElement(Element parent,  Element nestingRoot, Element2 node,long offset) {

		// A positive depth means a field is open. Its record is the top of fieldStack at depth -
		// 1, so depth must never exceed fieldStack.size().
		if (depth > 0) {

			if (trackChanges) {
				// At the same offset, bookmark ends are written before bookmark starts.
				writeBookmarkEnds(parent,offset);
				writeBookmarkStarts(parent, offset);
			}

			currentField = fieldStack.elementAt(depth - 1);
			currentField.level = 20;
			if (BookmarkSupport.isFieldCode(currentField.index)
					|| BookmarkSupport.isFieldResultCode(currentField.index)) {

				if (appendMode && currentField.index == 66) {
					parent = addHyperlink2(parent);
				} else {
					Element styled = addStyledElement(parent, node.getAttributes(), false,
							false);

					int index=currentField.index;
					if (index != 132 && index != 133)
						writeFieldSeparator(styled);

					// Outside a table, the caller continues from the parent's parent, or from
					// nestingRoot, rather than from the element just written.
					if (isOutsideTable()) {
						if (useParentElement)
							parent = parent.getParent();
						else
							parent = nestingRoot;
					}
				}
			}
		}

		return parent;
	}

    protected void exportTextObject(ShapeObject shape, Element parent, int noteType) {

		try {

			this.noteType = noteType;

			if (shape.getObjectType() == 28) {
				layout.inTextObject = true;
			}

			TextObject textObj = (TextObject) shape.getDataByPointer();
			ComposeElement range = textObj.getRange();

			if (range != null) {

				// Both flags are reset first, so field data from an earlier range can't leak into
				// this one.
				fieldActive = false;
				trackChanges = false;

				int start = range.getStartParaRow(document);
				long startOffset = range.getStartOffset(document);
				long endOffset = range.getEndOffset(document);
				collectRange(startOffset, endOffset);

				int end = range.getEndRow();
				// Both row bounds are inclusive.
				for (int row = start; row <= end; row++) {
					// For noteType 7, only the first row sets the two pending flags.
					if (this.noteType == 7 && row == start) {
						commentPending = true;
						firstRowPending = true;
					}
					Object[] elements = table.getSingleRowObjectForFC(row);
					int cols = table.getColumnCount(row);
					writeObjectsNoWriter(parent, elements, cols);
				}

			}

			layout.inTextObject = false;

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}

	}

	public void exportDocument(WPDocument doc,String path,
			ExportContext2 helper) {

		// A null document only clears state; no output file is created.
		if (doc == null) {
			clearState();
			return;
		}

		try {

			// The file is opened before anything else is set up, so an existing file at path is
			// truncated even if a later step fails.
			outputStream = new FileOutputStream(new File(path));

			HtmlUtils.cleanFileList(helper);
			fileHelper = helper;

			int sep = path.lastIndexOf(File.separator);
			// A path with no separator is taken whole as the file name.
			fileName = path.substring(sep + 1);

			baseAddress = path;
			document = doc;
			sysSheet = document.getSysSheet();
			table = document.getAuxSheet();
			workbook = sysSheet.getParent();
			dataSource = workbook.getSharedAttrLib();
			styleHelper = (WPStyleManager) document.getAttributeStyleManager();

			columnLimit2= table.getColumnCount(48);
			cellIndex = table.getColumnCount(26);

			layout = new ExportContext(doc,styleHelper, workbook, table);

			// Output is indented by two spaces, with newlines between elements.
			outputFormat = new OutputFormat("  ", true);
			outputFormat.setEncoding(TextConstants.fileEncoding);
			sectionCount = doc.getSectionCount();

			// For example, "report.html" gives "report.files/filelist.xml". A name whose only dot
			// is at index 0 gets the bare ".files/filelist.xml".
			int extIndex = fileName.lastIndexOf(".");
			if (extIndex > 0) {
				bookmarkPrefix = fileName.substring(0, extIndex)
						+ ".files/filelist.xml";
			} else {
				bookmarkPrefix = ".files/filelist.xml";
			}

			initAllRecords();

			Document response = DocumentHelper.createDocument();
			Element htmlElem = response.addElement(new QName("html",
					helper.namespace));

			helper.declareNamespaces(htmlElem);
			backgroundWriter = new VmlShapeWriter(2, helper, this);
			backgroundWriter.clearState();

			writeHead(htmlElem);

			if (!MainControl.forEIOConvert) {

				int rows = sysSheet.getRowLength(101);
				if (BookmarkSupport.hasSectionData(sysSheet, rows, doc)) {
					// hasSections is true only while writeHeaderFile runs and is reset right after it.
					hasSections = true;
					writeHeaderFile();
				}
				hasSections = false;

			}

			noteType = 0;

			writeBody(htmlElem);
			// Shapes go into the head only after the body is written, since writing the body is
			// where they are gathered.
			backgroundWriter.writeTableRules(headElement, table);
			backgroundWriter.reset();
			writeRevisionMarks();
			writeFonts();

			HTMLWriter writer = new HTMLWriter(outputStream, outputFormat);
			writer.write(response);
			writer.dispose();
			response.clearContent();

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		} finally {
			// State is cleared on both success and failure, so each call starts fresh.
			clearState();
		}
	}
}

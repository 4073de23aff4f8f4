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
    protected int[][] cellSpans;
    private boolean inHyperlink;
    private AttributeGenerator attrGenerator;
    private boolean escapeText;
    private boolean inFootnote;
    private boolean inHeaderArea;
    private boolean inFooterArea;
    private Vector<String> styleNames;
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
    private boolean inNote;
    private Vector<Long> bookmarkStarts;
    private boolean hasComments;
    private Element htmlElement;
    private Vector<Long> bookmarkEnds;
    private Vector<Long> commentStarts;
    private WPDocument document;
    private Vector<String> bookmarkNames;
    private Vector<Long> commentEnds;
    private DoorsSheet mainSheet;
    private Vector<Long> bookmarkStartQueue;
    private Vector<Long> commentStartQueue;
    private DoorsSheet sheet;
    private Vector<Long> bookmarkEndQueue;
    private Vector<Long> commentEndQueue;
    private DoorsWorkbook workbook;
    private Vector<Long> writtenBookmarkStarts;
    private IntList commentEndMarks;
    private SpreadsheetBook book;
    private Vector<Long> writtenBookmarkEnds;
    private TreeSet<Long> commentOffsets;
    private WPStyleManager styleManager;
    private Vector<String> bookmarkNameQueue;
    private IntList commentStartMarks;
    private HtmlWriter writer;
    private Vector<String> fieldNames;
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
    private ArrayList<Long> commentTimes;
    private int elementCount;
    private Vector<Long> fieldOffsets;
    private HashMap<Integer, String> commentLabels;
    private ExportContext context;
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
    private Vector<Long> fieldPositions;
    private int columnIndex;
    private IntList fieldStartTypes;
    protected SharedAttrLib dataSource;
    private int nestingLevel;
    private IntList fieldEndTypes;
    private int indentLevel;
    private boolean inCell;
    private Vector<Long> paragraphStarts;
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
    private CharsetEncoder encoder = Charset.forName(TextConstants.CHARSET_NAME).newEncoder();
    private long lastOffset = -1L;

    /**
     * 初始化书签记录向量，并按类型 63 收集起止位置与名称
     */
    private void initCommentLists() {
        bookmarkStarts = new Vector<>();
        bookmarkEnds = new Vector<>();
        bookmarkNames = new Vector<>();
        bookmarkStartQueue = new Vector<>();
        bookmarkEndQueue = new Vector<>();
        bookmarkNameQueue = new Vector<>();
        writtenBookmarkStarts = new Vector<>();
        writtenBookmarkEnds = new Vector<>();
        // Every call replaces all eight bookmark vectors, so earlier bookmark state is dropped.
        // The queue and "written" vectors start empty, and only the first three are filled here.
        collectBookmarks(63, bookmarkStarts, bookmarkEnds, bookmarkNames);
    }

    /**
     * 写入域的加载项数据
     */
    private void writeAddinData(Element ffData, Element2 node, long pos) {
        try {
            Field eleField = (Field)fieldsByOffset.get(pos); // 根据pos取出Field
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
                strBuf.append(padHex(Integer.toHexString(c)));
                strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
            }
            // The element is added only after the whole hex string is built, so an exception while
            // reading the field adds nothing to ffData.
            addStyledElement(ffData, node.getAttributes(), false, false).addIFComment("[if gte mso 9]")
            .addElement("xml").addElement(new QName("data", writer.namespace)).addText(strBuf.toString().toUpperCase(),false);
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
        Object[] allObjects = sheet.getSingleRowObjectForFC(65);
        // With no objects, none of the comment fields are reset.
        if (allObjects == null) return;

        commentStarts = new Vector<>();
        commentEnds = new Vector<>();
        comments = new Vector<>();
        commentIndexes = new IntList();
        commentOffsets = new TreeSet<>();
        commentTimes = new ArrayList<>();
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
            commentIndexes.add(index - 1);
            Long date = shodeObj.getWpCommentTimeByPointer();
            commentTimes.add(date);
            ShapeEditor editor = shodeObj.getDataByPointer();
            if (editor != null && editor instanceof TextObject) {
                TextObject textObject = (TextObject)editor;
                ComposeElement range = textObject.getRange();
                if (range != null) {
                    Object cellObject = sheet.getCellObjectForFC(range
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
                                // added to commentIndexes, not its index in allObjects.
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
                commentEnds.addElement(endPos);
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
                commentEnds.addElement(startPos);
            }
            // commentOffsets is a TreeSet, so positions come out sorted, and an offset shared by
            // several comments is kept once.
            commentOffsets.add(startPos);
            commentOffsets.add(endPos);

        }
        // The queues and hasComments are set only when at least one comment was found. If every
        // slot was null, the lists above exist but stay empty, and these fields keep their earlier
        // values.
        if (comments.size() > 0) {
            commentStartMarks = new IntList();
            commentStartQueue = new Vector<>();
            hasComments = true;
            commentEndQueue = new Vector<>();
            commentEndMarks = new IntList();
        }
    }

    private void writeCheckBoxField(Element ffData, Element2 node, long pos) {
        try {
            Field eleField = (Field)fieldsByOffset.get(pos);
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
            strBuf.append(padHex(Integer.toHexString(n)));
            strBuf.append(padHex(Integer.toHexString(n >> 8 & 255)));
            strBuf.append("0000");

            int size = formhandler.getExactlyValue(eleField);
            // The value is doubled before writing, so 10 becomes 20 (0x14).
            size *= 2;
            strBuf.append(padHex(Integer.toHexString(size)));
            strBuf.append(padHex(Integer.toHexString(size >> 8 & 255)));

            String strBookMark = formhandler.getFormBookmark(eleField);
            // A null bookmark name is written as length 0 with no characters.
            if (strBookMark == null) strBookMark = "";

            int length = strBookMark.length();
            // Lengths use the same two-part layout as characters, value then bits 8 to 15. A
            // 5-character name gives "5" and "0" before padHex.
            strBuf.append(padHex(Integer.toHexString(length)));
            strBuf.append(padHex(Integer.toHexString(length >> 8 & 255)));

            for (int i = 0; i < length; i++) {
                char c = strBookMark.charAt(i);
                strBuf.append(padHex(Integer.toHexString(c)));
                strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
            }

            strBuf.append("0000");

            boolean isCheked = formhandler.isChecked(eleField);
            int check = isCheked ? 1 : 0;
            // Only one hex part is written for the check state, 1 or 0, followed by fixed padding.
            strBuf.append(padHex(Integer.toHexString(check)));

            strBuf.append("000000");

            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");

            if (HtmlUtils.isNotEmpty(helpText)) {
                int len = helpText.length();
                strBuf.append(padHex(Integer.toHexString(len)));
                strBuf.append(padHex(Integer.toHexString(len >> 8 & 255)));
                for (int i = 0; i < len; i++) {
                    char c = helpText.charAt(i);
                    strBuf.append(padHex(Integer.toHexString(c)));
                    strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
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
            .addElement("xml").addElement(new QName("data", writer.namespace)).addText(strBuf.toString().toUpperCase(),false);
        } catch (Exception e) {
            // 出错则跳过
        }
    }

    private void initAllRecords() {
        // The bookmark vectors (type 63) are created and filled before prepareRecords runs. The
        // field tables (type 64) are created before completeRecords runs.
        initCommentLists();
        prepareRecords();
        initTables();
        completeRecords();
    }

    private void writeDropDownField(Element ffData, Element2 node, long pos) {
        try {
            Field eleField = (Field)fieldsByOffset.get(pos);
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
            strBuf.append(padHex(Integer.toHexString(n)));
            strBuf.append(padHex(Integer.toHexString(n >> 8 & 255)));
            strBuf.append("0000");
            strBuf.append("0000");

            String strBookMark = formhandler.getFormBookmark(eleField);
            if (strBookMark == null) strBookMark = "";

            int length = strBookMark.length();
            strBuf.append(padHex(Integer.toHexString(length)));
            strBuf.append(padHex(Integer.toHexString(length >> 8 & 255)));

            for (int i = 0; i < length; i++) {
                char c = strBookMark.charAt(i);
                strBuf.append(padHex(Integer.toHexString(c)));
                strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
            }

            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");
            strBuf.append("0000");

            if (HtmlUtils.isNotEmpty(helpText)) {
                int len = helpText.length();
                strBuf.append(padHex(Integer.toHexString(len)));
                strBuf.append(padHex(Integer.toHexString(len >> 8 & 255)));
                for (int i = 0; i < len; i++) {
                    char c = helpText.charAt(i);
                    strBuf.append(padHex(Integer.toHexString(c)));
                    strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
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
            strBuf.append(padHex(Integer.toHexString(count)));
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
                    strBuf.append(padHex(Integer.toHexString(len)));
                    strBuf.append(padHex(Integer.toHexString(len >> 8 & 255)));
                    for (int j = 0; j < len; j++) {
                        char c = item.charAt(j);
                        strBuf.append(padHex(Integer.toHexString(c)));
                        strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
                    }
                } else {
                    strBuf.append("0000");
                }
            }

            addStyledElement(ffData, node.getAttributes(), false, false).addIFComment("[if gte mso 9]")
            .addElement("xml").addElement(new QName("data", writer.namespace)).addText(strBuf.toString().toUpperCase(),false);
        } catch (Exception e) {
            // 出错则跳过
        }
    }

    /**
     * 初始化域相关记录，并按类型 64 收集域位置
     */
    private void initTables() {
        fieldsByOffset = new Hashtable<>();
        fieldOffsets = new Vector<>();
        fieldStartMarks = new IntList();
        fieldEndMarks = new IntList();
        fieldPositions = new Vector<>();
        fieldStartTypes = new IntList();
        fieldEndTypes = new IntList();
        fieldStack = new Vector<>();
        // Every call replaces the field tables, so fieldsByOffset starts empty, and lookups by
        // offset return null until entries are added.
        addFieldPositions(fieldPositions, fieldStartTypes, fieldEndTypes, 64);
    }

    private void writeTextField(Element ffData, Element2 node, long pos) {
        try {
            Field eleField = (Field)fieldsByOffset.get(pos); // 取出当前对应的field
            FormFieldHandler handler = (FormFieldHandler)document
                    .getHandler(25);

            if (eleField == null || handler == null) return;

            StringBuffer strBuf = new StringBuffer();
            strBuf.append("FFFFFFFF");

            int n = 0;
            int n2 = handler.getFormType(eleField); // 取出type
            // Types 1 to 5 select fixed starting values, and any other type starts at 256. The
            // same type value is also passed to getFormatText below.
            if (n2 == 1) {
                n = 2048;
            } else if (n2 == 2) {
                n = 4352;
            } else if (n2 == 3) {
                n = 6912;
            } else if (n2 == 4) {
                n = 8960;
            } else if (n2 == 5) {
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
            strBuf.append(padHex(Integer.toHexString(n)));
            strBuf.append(padHex(Integer.toHexString(n >> 8 & 255)));

            int size = handler.getMaxLen(eleField); // 最大长度
            // This must run before the 0x7FFF cap. Otherwise Integer.MAX_VALUE would be written as
            // 0x7FFF instead of 0.
            if (size == Integer.MAX_VALUE) size = 0;
            if (size > 0x7FFF) size = 0x7FFF; // 超过最大值
            if (size < 0) size = 0;
            strBuf.append(padHex(Integer.toHexString(size)));
            strBuf.append(padHex(Integer.toHexString(size >> 8 & 255)));

            strBuf.append("0000");

            String strBookMark = handler.getFormBookmark(eleField); // 书签
            if (strBookMark == null) strBookMark = "";
            int length = strBookMark.length();
            strBuf.append(padHex(Integer.toHexString(length)));
            strBuf.append(padHex(Integer.toHexString(length >> 8 & 255)));

            for (int i = 0; i < length; i++) {
                char c = strBookMark.charAt(i);
                strBuf.append(padHex(Integer.toHexString(c)));
                strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
            }

            strBuf.append("0000");

            String defaultText = handler.getDefaultText(eleField); // 默认文本
            // A null default text is written as length 0 with no characters.
            if (defaultText == null) defaultText = "";
            int lenght2 = defaultText.length();
            strBuf.append(padHex(Integer.toHexString(lenght2)));
            strBuf.append(padHex(Integer.toHexString(lenght2 >> 8 & 255)));

            for (int i = 0; i < lenght2; i++) {
                char c = defaultText.charAt(i);
                strBuf.append(padHex(Integer.toHexString(c)));
                strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
            }
            strBuf.append("0000");

            int size2 = handler.getTextFormFormat(eleField);
            // The type and the format value choose this string. Its length and characters use the
            // same two-part encoding as above.
            String strDefault = BookmarkSupport.getFormatText(n2, size2, false);
            int lenght3 = strDefault.length();
            strBuf.append(padHex(Integer.toHexString(lenght3)));
            strBuf.append(padHex(Integer.toHexString(lenght3 >> 8 & 255)));

            for (int i = 0; i < lenght3; i++){
                char c = strDefault.charAt(i);
                strBuf.append(padHex(Integer.toHexString(c)));
                strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
            }

            strBuf.append("0000");
            strBuf.append("0000");

            strBuf.append("0000");

            if (HtmlUtils.isNotEmpty(helpText)) {
                int size3 = helpText.length();
                strBuf.append(padHex(Integer.toHexString(size3)));
                strBuf.append(padHex(Integer.toHexString(size3 >> 8 & 255)));
                for (int i = 0; i < size3; i++) {
                    char c = helpText.charAt(i);
                    strBuf.append(padHex(Integer.toHexString(c)));
                    strBuf.append(padHex(Integer.toHexString(c >> 8 & 255)));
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
                    .addElement("xml").addElement(new QName("data", writer.namespace)).addText(strBuf.toString().toUpperCase(),false);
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
        if (!writer.initialized) {
            writer.init();
        }
        writer.openFile("header.htm");
    }
}

package emo.fc.table;

import emo.commonkit.caption.HyperLink;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.rtf.StyleState;
import emo.fc.h.docx.CellBorderSet;
import emo.fc.h.docx.TextRunAttr;
import emo.fc.h.effect.DrawingConverter;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.ui.labels2.DocumentLabels;
import doc.model.api.Element2;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import text.chars.CharCodes;
import text.chars.TextConstants;

public class CellParser {

    private static final int FLAG_GROUPS_COUNT = 7;
    private static final int MAX_BLOCK_BORDER = 111;

    protected StyleState fcState = new StyleState();
    protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

    private Vector<CellBorderSet> rowStack = new Vector<>();
    private Vector<Boolean> flagStack2 = new Vector<>();
    private Vector<Boolean> boolStack = new Vector<>();
    private IntList gridProps = new IntList();
    private IntList colMarkers = new IntList();
    private Vector<Sheet> sheetList = new Vector<>();
    private int defaultIndex = 251;
    private IntList altBuffer = new IntList();
    private Vector<Vector<BasicRange>> rangeGroups = new Vector<>();
    private Vector<IntList> attrStack = new Vector<>();
    private Vector<Boolean> flagStack = new Vector<>();
    private DoorsSheet auxSheet;

    private Vector<BasicRange> ranges;
    private IntList pageProps;

    private DCellAttr cellAttr;

    private LayoutLimits defaultStyle;
    private boolean hasDocAttrs;

    protected DoorsSheet cellFormatter;
    public DoorsSheet auxSheet2;
    public WPDocument wpDocument;

    private boolean inComment;
    private int cellOffset;
    protected long baseOffset;
    protected long baseOffsetAlt;
    private HyperLink currentLink;
    private CellBorderSet conditionalStyles;
    private int cellCount3;
    private boolean breakFlag;
    /**
     * Both start at MAX_BLOCK_BORDER. Rows from curPosition up to maxIndex belong to the header or
     * footer cell not yet created, so curPosition is kept at or below maxIndex.
     */
    protected int maxIndex = MAX_BLOCK_BORDER;
    protected int curPosition = MAX_BLOCK_BORDER;
    private int depth;
    private Vector<Element> elementStack = new Vector<>();
    private Vector<Element> commentElements = new Vector<>();
    private Vector<Long> offsetList = new Vector<>();
    private Vector<Long> cellPositions = new Vector<>();
    private Vector<String> nameList = new Vector<>();
    private String docPath;
    public Vector<SolidObject> solidObjects = new Vector<>();
    private Vector<int[]> cellSpans = new Vector<>();

    private Vector<String> bookmarkNames = new Vector<>();
    private Vector<String> bookmarkKeys = new Vector<>();
    private Hashtable<String, Long> bookmarkOffsets = new Hashtable<>();
    private Vector<HyperLink> hyperLinks = new Vector<>();
    private IntList linkBuffer = new IntList();
    private Vector<String> fieldNames = new Vector<>();
    private Vector<ElementRecord> fieldStates = new Vector<>();
    private Vector<Field> fieldList = new Vector<>();
    private Vector<Long> linkEnds = new Vector<>();
    private Hashtable<String, Integer> idIndex = new Hashtable<>();
    private IntList cellProps = new IntList();
    private IntList linkTypes = new IntList();

    private boolean[] usedFlags = new boolean[FLAG_GROUPS_COUNT];
    protected WPStyleManager wpModel;
    private int commentCount;
    private ShapeFactory shapeLibs;
    private int endOffset;
    private WorkBook workBook;
    private EditDispatcher attrPool;
    private Sheet sheet;
    private int colIndex;
    private TextRunAttr activeEntry;
    private int cellCount2;
    private int count;
    private DrawingConverter fieldInfo;
    private String baseName;
    protected AwManager context;
    private int outlineLevel;

    private ElementRecord currentField;

    private void buildTableCells() {
        // Footer cells use section state 7 and style ID 32; the header counterpart uses 2 and 31.
        setSectionState(7);

        ESimpleAttributeSet set = new ESimpleAttributeSet(CharCodes.emptyShorts);
        STAttrStyleManager styleMgr = this.wpModel;
        styleMgr.setBasedStyle(set, styleMgr.getStyleIndexByID(32));

        int requested;
        int columnCount;
        // With no footer parts, three blank footer cells for columns 0 to 2 are still made.
        if (this.context.footerParts == null) {
            addBlankCellAlt(0, set);
            addBlankCellAlt(1, set);
            addBlankCellAlt(2, set);
            return;
        }

        columnCount = this.context.footerParts.size();
        requested = this.context.rowLimit;

        // At most rowLimit rows are read.
        if (columnCount > requested) {
            columnCount = requested;
        }

        for (int i = 0; i < columnCount; i++) {
            Element[] row = this.context.footerParts.get(i);
            if (row != null) {
                appendElement(row[0], 0, i, set);
                appendElement(row[1], 1, i, set);
                appendElement(row[2], 2, i, set);
            } else if (i == 0) {
                addBlankCellAlt(0, set);
                addBlankCellAlt(1, set);
                addBlankCellAlt(2, set);
            }
        }
    }

    // Consecutive entries of one group that share the same adjust width get that width multiplied by the run length.
    private void adjustCellWidths() {
        // Nothing is adjusted unless fcState is active.
        if (!this.fcState.active) {
            return;
        }

        int streak = 0;
        int run = 0;
        int currentGroup = 0;
        short refWidth = 0;
        int startIndex = 0;

        // A group value of 0 closes the current streak. Inside a streak, an entry repeating the
        // previous group only lengthens streak, while an entry of a new group whose width equals
        // refWidth lengthens both streak and run. Example: groups 3, 3, 4, 0 with width 100 at
        // entries 0 and 2 give streak 3 and run 2, so entries 0 to 2 all get width 200.
        for (int i = 0; i < fcState.index; i++) {
            int group = fcState.cache.get(i);
            if (group == 0) {
                // Widths change only when a streak covers more than one entry and more than one
                // group.
                if (streak > 1 && run > 1) {
                    for (int idx = startIndex; idx < startIndex + streak; idx++) {
                        ESimpleAttributeSet attrs = fcState.attributeHistory.elementAt(idx);
                        wpModel.setTextAdjustWidth(attrs, (short) (refWidth * run));
                    }
                }
                streak = 0;
                run = 0;
                currentGroup = 0;
                startIndex = 0;
                refWidth = 0;
                continue;
            }

            if (currentGroup == group) {
                streak++;
                continue;
            }

            ESimpleAttributeSet current = fcState.attributeHistory.elementAt(i);
            if (streak == 0) {
                refWidth = wpModel.getTextAdjustWidth(current);
                startIndex = i;
                currentGroup = group;
                streak = 1;
                run = 1;
            } else {
                short width = wpModel.getTextAdjustWidth(current);
                if (refWidth == width) {
                    streak++;
                    run++;
                } else {
                    // The width differs, so the finished streak is written out before a new one
                    // starts at i.
                    if (streak > 1 && run > 1) {
                        for (int idx = startIndex; idx < startIndex + streak; idx++) {
                            ESimpleAttributeSet attrs = fcState.attributeHistory.elementAt(idx);
                            wpModel.setTextAdjustWidth(attrs, (short) (refWidth * run));
                        }
                    }
                    startIndex = i;
                    refWidth = width;
                    run = 1;
                    streak = 1;
                }
                currentGroup = group;
            }
        }

        // Writes out a streak still open at the end of the cache, which has no closing 0.
        if (streak > 1 && run > 1) {
            for (int idx = startIndex; idx < startIndex + streak; idx++) {
                ESimpleAttributeSet attrs = fcState.attributeHistory.elementAt(idx);
                wpModel.setTextAdjustWidth(attrs, (short) (refWidth * run));
            }
        }
    }

    private void buildAltCells() {
        setSectionState(2);

        ESimpleAttributeSet set = new ESimpleAttributeSet(CharCodes.emptyShorts);
        STAttrStyleManager styleMgr = this.wpModel;
        styleMgr.setBasedStyle(set, styleMgr.getStyleIndexByID(31));

        int requested;
        int columnCount;
        // With no header parts, three blank header cells for columns 0 to 2 are still made.
        if (this.context.headerParts == null) {
            addBlankCell(0, set);
            addBlankCell(1, set);
            addBlankCell(2, set);
            return;
        }

        columnCount = this.context.headerParts.size();
        requested = this.context.rowLimit;

        if (columnCount > requested) {
            columnCount = requested;
        }

        for (int i = 0; i < columnCount; i++) {
            Element[] row = this.context.headerParts.get(i);
            if (row != null) {
                buildCellFromElement(row[0], 0, i, set);
                buildCellFromElement(row[1], 1, i, set);
                buildCellFromElement(row[2], 2, i, set);
            } else if (i == 0) {
                addBlankCell(0, set);
                addBlankCell(1, set);
                addBlankCell(2, set);
            }
        }
    }

    private void addBlankCell(int column, ESimpleAttributeSet attrs) {
        Object[] rowElements = new Object[2];
        // A blank cell takes one offset: baseOffsetAlt moves on by 1 and baseOffset follows it.
        long start = this.baseOffsetAlt;
        rowElements[0] = TextUtils2.createBlockElement(this.wpDocument, attrs, start, this.baseOffsetAlt = start + 1L);
        baseOffset = baseOffsetAlt;
        rowElements[1] = TextUtils2.createTextElement(this.wpDocument, null, CharCodes.newlineChar);
        // The row is stored at maxIndex before maxIndex is advanced, so the header covers exactly
        // this one row.
        cellFormatter.setSingleRowObjectForFC(maxIndex, rowElements);

        int endIndex = ++maxIndex;
        Element2 header = TextUtils2.newHeader(this.wpDocument, curPosition, endIndex);
        cellFormatter.setCellObjectForFC(102, column, header);
        // curPosition catches up so the next header starts after this one.
        curPosition = maxIndex;
    }

    private void addBlankCellAlt(int column, ESimpleAttributeSet attrs) {
        Object[] rowElements = new Object[2];
        long start = this.baseOffsetAlt;
        rowElements[0] = TextUtils2.createBlockElement(this.wpDocument, attrs, start, this.baseOffsetAlt = start + 1L);
        baseOffset = baseOffsetAlt;
        rowElements[1] = TextUtils2.createTextElement(this.wpDocument, null, CharCodes.newlineChar);
        cellFormatter.setSingleRowObjectForFC(maxIndex, rowElements);

        int endIndex = ++maxIndex;
        Element2 footer = TextUtils2.newFooter(this.wpDocument, curPosition, endIndex);
        cellFormatter.setCellObjectForFC(103, column, footer);
        curPosition = maxIndex;
    }

    private void writeFieldMarker(int markerType) {
        String marker;
        // 0 writes "{", 1 writes "|", any other value "}"; the marker is written hidden.
        if (markerType == 0) {
            marker = "{";
        } else if (markerType == 1) {
            marker = "|";
        } else {
            marker = "}";
        }
        markFieldHidden(currentAttrs, 0);
        appendStyledText(currentAttrs, marker);
    }

    private void processChildren(Element element) {
        List children = element.elements();
        // Without a child list nothing is pushed or popped.
        if (children == null) {
            return;
        }
        // The push and pop keep attribute changes made by children scoped to this element.
        pushAttributes();
        int count = children.size();
        for (int i = 0; i < count; ++i) {
            processElement((Element) children.get(i));
        }
        popAttrSet();
    }

    private void processElement(Element element) {
        if (element == null) {
            return;
        }
        String tag = element.getName();
        // Tags are dispatched by name length first. The 3 and 6 cases are the else arms of the !=
        // tests, and the != 11 arm takes names of 12 or more characters.
        int length = tag.length();
        String text;
        if (length == 1) {
            if ("t".equals(tag)) {
                // Newlines inside t text are dropped.
                text = element.getText().replaceAll("\n", "");
                appendText(text);
                return;
            }
            if ("r".equals(tag)) {
                resetPending();
                processChildren(element);
                flushPendingValue();
                return;
            }
            if ("p".equals(tag)) {
                processChildren(element);
                if (hasDocAttrs && colIndex > 0) {
                    hasDocAttrs = false;
                }
                applyBaseStyle();
                return;
            }
        } else if (length == 2) {
            if ("br".equals(tag)) {
                readBreakType(element);
                return;
            }
            // rt and rubyBase only mark the ruby entry, then fall through to processChildren.
            if ("rt".equals(tag)) {
                TextRunAttr listener = activeEntry;
                if (listener != null) {
                    listener.type = 1;
                }
            }
        } else if (length != 3) {
            if (length == 4) {
                if ("pict".equals(tag)) {
                    importShape(element);
                    return;
                }
                if ("ruby".equals(tag)) {
                    activeEntry = new TextRunAttr();
                    processChildren(element);
                    emitSymbol();
                    activeEntry = null;
                    return;
                }
            } else if (length == 5) {
                if ("hlink".equals(tag)) {
                    if (handleHyperlink(element)) {
                        processChildren(element);
                        popHyperlink();
                    }
                    return;
                }
            } else if (length != 6) {
                if (length == 7) {
                    // fldChar is handled and then its children are still processed.
                    if ("fldChar".equals(tag)) {
                        handleFieldChar(element);
                    } else {
                        if ("endnote".equals(tag)) {
                            processNote(element, false);
                            return;
                        }
                        if ("drawing".equals(tag)) {
                            importShape(element);
                            return;
                        }
                        if ("delText".equals(tag)) {
                            text = element.getText();
                            appendText(text);
                            return;
                        }
                        if ("fldData".equals(tag)) {
                            // fldData is attached to the innermost open field; at depth 0 it is
                            // ignored.
                            if (depth > 0) {
                                currentField = fieldStates.elementAt(depth - 1);
                                ElementRecord record = currentField;
                                record.element = element;
                            }
                            return;
                        }
                    }
                } else if (length == 8) {
                    if ("rubyBase".equals(tag)) {
                        TextRunAttr listener = activeEntry;
                        if (listener != null) {
                            listener.type = 2;
                        }
                    } else if ("footnote".equals(tag)) {
                        processNote(element, true);
                        return;
                    }
                } else if (length == 9) {
                    if ("fldSimple".equals(tag)) {
                        pushAttributes();
                        handleInstrElement(element);
                        popAttrSet();
                        return;
                    }
                    if ("instrText".equals(tag)) {
                        text = element.getText();
                        appendText(text);
                        return;
                    }
                } else if (length == 10) {
                    if ("annotation".equals(tag)) {
                        handleBookmarkOrComment(element);
                        return;
                    }
                    if ("endnoteRef".equals(tag)) {
                        setNoteDefaults(false);
                        return;
                    }
                    if ("softHyphen".equals(tag)) {
                        text = "\u001f";
                        appendText(text);
                        return;
                    }
                } else if (length != 11) {
                    if ("delInstrText".equals(tag)) {
                        text = element.getText();
                        appendText(text);
                        return;
                    }
                    if ("noBreakHyphen".equals(tag)) {
                        text = "\u001e";
                        appendText(text);
                        return;
                    }
                } else if ("footnoteRef".equals(tag)) {
                    setNoteDefaults(true);
                    return;
                }
            } else {
                if ("object".equals(tag)) {
                    importShape(element);
                    return;
                }
                if ("sectPr".equals(tag)) {
                    context.parseSectionProperties(element);
                    return;
                }
                if ("rubyPr".equals(tag)) {
                    if (activeEntry != null) {
                        readRubyProperties(element);
                    }
                    return;
                }
            }
        } else {
            if ("tbl".equals(tag)) {
                importTable(element);
                return;
            }
            if ("pPr".equals(tag)) {
                StyleState state = fcState;
                state.paragraphStyle = context.parseParagraphProperties(element, state.baseAttributes, null, false);
                StyleState state2 = fcState;
                state2.currentAttributes = context.paragraphAttributes;
                // The layout is kept only while hasDocAttrs is set and colIndex is positive; the
                // enclosing p clears hasDocAttrs afterwards, so only the first such paragraph is
                // captured.
                if (hasDocAttrs && colIndex > 0) {
                    LayoutLimits layout = state2.paragraphStyle;
                    defaultStyle = layout;
                }
                return;
            }
            if ("rPr".equals(tag)) {
                context.parseRunProperties(element, currentAttrs, false);
                return;
            }
            if ("tab".equals(tag)) {
                text = "\t";
                appendText(text);
                return;
            }
            if ("sym".equals(tag)) {
                readSymbolChar(element);
                return;
            }
        }
        // Unknown tags, and tags handled without returning, are descended into.
        processChildren(element);
    }

    private void buildCellFromElement(Element element, int column, int row, ESimpleAttributeSet attrs) {
        if (element != null) {
            processChildren(element);
            // A header is made only if the children added rows. Its cell index is row * 3 +
            // column, so row 1, column 2 gives index 5.
            if (curPosition < maxIndex) {
                Element2 header = TextUtils2.newHeader(wpDocument, curPosition, maxIndex);
                cellFormatter.setCellObjectForFC(102, row * 3 + column, header);
                curPosition = maxIndex;
            }
        } else if (row == 0) {
            addBlankCell(column, attrs);
        }
    }

    private void popField2() {
        int length = fieldList.size();
        // Does nothing on an empty list.
        if (length > 0) {
            fieldList.removeElementAt(length - 1);
        }
    }

    private void popFieldState() {
        ElementRecord record = null;
        // currentField becomes the innermost open field record, or null at depth 0.
        if (depth > 0) {
            record = fieldStates.elementAt(depth - 1);
        }
        currentField = record;
    }

    private void createHyperlink(int type, String target, String tip) {
        currentLink = new HyperLink();
        currentLink.setSheet(this.cellFormatter);
        currentLink.setWPSheetID(this.cellFormatter.getID());
        // Type 1 is a bookmark link. "_Top" is shown as DocumentLabels.topDocument; other names
        // starting with "_" lose the underscore in the shown target but keep it as the bookmark
        // name.
        if (type == 1) {
            if (target.equalsIgnoreCase("_Top")) {
                currentLink.setWPTarget(0);
                currentLink.setWPType(0);
                currentLink.setWPBookmarkName(target);
                target = DocumentLabels.topDocument;
            } else if (target.startsWith("_")) {
                currentLink.setWPTarget(1);
                currentLink.setWPType(1);
                currentLink.setWPBookmarkName(target);
                target = target.substring(1);
            } else {
                currentLink.setWPTarget(2);
                currentLink.setWPType(2);
                currentLink.setWPBookmarkName(target);
            }
            currentLink.setHyperlinkType(1);
        }
        currentLink.setHyperlink(type, target);
        if (tip != null && tip.length() > 0) {
            currentLink.setTipText(tip);
        }
        if (type != 1) {
            currentLink.setIsEditable(true);
        }
        currentLink.setIsTextFieldEditable(true);
        // The link goes to the next free index of column 30 in auxSheet2. That index is pushed
        // onto linkBuffer in step with hyperLinks so popHyperlink can restore it.
        cellCount3 = auxSheet2.getColumnCount(30);
        auxSheet2.setCellObjectForFC(30, cellCount3, currentLink);
        hyperLinks.add(currentLink);
        linkBuffer.add(cellCount3);
    }

    private boolean handleHyperlink(Element element) {
        String target;
        try {
            target = element.attributeValue("dest");
            if (HtmlUtils.isNotEmpty(target)) {
                String tip = element.attributeValue("screenTip");
                int type = 0;
                // A target containing "mailto:" anywhere becomes type 3 and is kept unchanged.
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
                    target = target.replaceAll("%20", " ");
                }
                createHyperlink(type, target, tip);
            }
            target = element.attributeValue("bookmark");
            if (HtmlUtils.isNotEmpty(target)) {
                String tip = element.attributeValue("screenTip");
                // With breakFlag set, the bookmark link is written as Hyperlink field text
                // instead. Returning false tells the caller to skip the children and popHyperlink,
                // since no link was pushed here.
                if (breakFlag) {
                    String field = "Hyperlink \\l \"" + target + "\"";
                    if (HtmlUtils.isNotEmpty(tip)) {
                        field = field + " \\o \"" + tip + "\"";
                    }
                    writeComment(field, element);
                    return false;
                }
                // Bookmark names starting with OLE_LINK, in any case, are also recorded in
                // fieldNames.
                if (target.toUpperCase().startsWith("OLE_LINK")) {
                    fieldNames.addElement(target);
                }
                createHyperlink(1, target, tip);
            }
        } catch (Exception ex) {
        }
        // Any exception while reading attributes is swallowed and the method still returns true.
        return true;
    }

    private void popHyperlink() {
        int len;
        // hyperLinks and linkBuffer are parallel stacks. Popping restores the enclosing link and
        // its index; after the last one is removed currentLink is null and cellCount3 keeps its
        // old value.
        currentLink = null;
        int size = hyperLinks.size();
        if (size > 0) {
            len = size - 1;
            hyperLinks.removeElementAt(len);
            linkBuffer.remove(len);
            if (len > 0) {
                currentLink = hyperLinks.elementAt(len - 1);
                cellCount3 = linkBuffer.get(len - 1);
            }
        }
    }

    // Turns a MACROBUTTON field into a CUSTOM field that shows the button text.
    private void handleMacroButtonField() {
        try {
            int fieldCount = currentField.names.size();
            if (fieldCount <= 0) {
                return;
            }
            String instr = "";
            int idx = 0;
            while (idx < fieldCount) {
                instr = instr + currentField.names.elementAt(idx);
                ++idx;
            }
            int macroIndex = instr.toUpperCase().indexOf("MACROBUTTON");
            if (macroIndex < 0) {
                return;
            }
            // 11 is the length of "MACROBUTTON", so substring begins right after the keyword.
            String substring = instr.substring(macroIndex + 11);
            int spaces = 0;
            if (substring.length() > 0) {
                do {
                    int c = substring.charAt(spaces);
                    if (c != 32) {
                        break;
                    }
                    ++spaces;
                } while (spaces < substring.length());
            }
            // start and end are offsets into the joined instruction that bound the macro name.
            // Example: segments "MACROBUTTON  Go " and "Click here" join to a string where start
            // is 13 and end is 15, so only "Click here" becomes the button text.
            int start = macroIndex + 11 + spaces;
            int trimmed = (substring = substring.trim()).indexOf(" ");
            int end = trimmed < 0 ? start + substring.length() : start + trimmed;

            ESimpleAttributeSet displayStyle = null;
            StringBuffer command = new StringBuffer();
            int pos = 0;
            boolean first = true;
            idx = 0;
            // Walks the segments again with pos as the running end offset of each segment; text
            // past end is button text, and the style of the last segment that adds text becomes
            // displayStyle.
            while (idx < fieldCount) {
                int l;
                String segment = currentField.names.elementAt(idx);
                pos += segment.length();
                if (pos > end) {
                    // The segment that crosses end keeps only its last pos - end characters, minus
                    // leading spaces; in the example that tail is one space and adds nothing.
                    if (first) {
                        l = segment.length();
                        int take = pos - end;
                        substring = segment.substring(l - take);
                        l = 0;
                        while (substring.charAt(l) == 32) {
                            ++l;
                            if (l >= take) break;
                        }
                        substring = substring.substring(l).trim();
                        // 14 is the length of "\* MERGEFORMAT"; the switch is dropped so it does
                        // not show up as button text.
                        if (substring.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                            substring = substring.substring(14).trim();
                        }
                        if (substring.length() > 0) {
                            displayStyle = currentField.attributeSets.elementAt(idx);
                            command.append(substring);
                        }
                        first = false;
                    } else {
                        substring = segment;
                        if (substring.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                            substring = substring.substring(14).trim();
                        }
                        if (substring.length() > 0) {
                            displayStyle = currentField.attributeSets.elementAt(idx);
                            command.append(substring);
                        }
                    }
                }
                ++idx;
            }
            // Without button text or a style for it, the field is left as it was.
            if (command.length() <= 0 || displayStyle == null) {
                return;
            }
            // Each field part starts from a fresh copy of the saved attributes, so the hidden
            // marking of one part does not carry into the next; the saved set is put back at the
            // end.
            ESimpleAttributeSet stored = this.currentAttrs.copyAttributes();
            ElementRecord begin = currentField;
            begin.level = 19;
            begin.startTime = baseOffset;
            begin.index = 126;
            handleFieldPart(0);
            this.currentAttrs = stored.copyAttributes();
            markFieldHidden(currentAttrs, 0);
            // The switch is added once to the new instruction, which is written hidden.
            String instrText = "CUSTOM \"" + command.toString() + "\" " + "\\* MERGEFORMAT";
            appendStyledText(currentAttrs, instrText);
            ElementRecord separator = currentField;
            separator.level = 20;
            separator.endTime = baseOffset;
            currentAttrs = stored.copyAttributes();
            handleFieldPart(1);
            markFieldHidden(displayStyle, 1);
            appendStyledText(displayStyle, command.toString());
            ElementRecord endRecord = currentField;
            endRecord.duration = baseOffset;
            currentAttrs = stored.copyAttributes();
            handleFieldPart(2);
            popField2();
            this.currentAttrs = stored;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void processNote(Element element, boolean isFootnote) {
        // Footnotes and endnotes keep separate offset lists, element lists and counters.
        if (isFootnote) {
            wpModel.setNoteType(currentAttrs, 2);
            offsetList.addElement(baseOffset);
            elementStack.addElement(element);
            ++count;
        } else {
            wpModel.setNoteType(currentAttrs, 1);
            cellPositions.addElement(baseOffset);
            commentElements.addElement(element);
            ++cellCount2;
        }

        // With suppressRef "on" no reference mark is written; otherwise the mark is appended after
        // the offset was recorded, so the recorded offset points at the mark.
        String suppress = element.attributeValue("suppressRef");
        if ("on".equals(suppress)) {
            wpModel.setNoteTextType(currentAttrs, 2);
        } else {
            wpModel.setNoteTextType(currentAttrs, 1);
            appendText(TextConstants.startTextString);
        }
    }

    // Releases the references held while importing.
    private void clearState() {
        // The null checks make a second call harmless; fieldInfo is reset before it is released.
        workBook = null;
        attrPool = null;
        cellAttr = null;
        sheet = null;
        auxSheet = null;
        if (fieldInfo != null) {
            fieldInfo.reset();
            fieldInfo = null;
        }
        if (gridProps != null) {
            gridProps.clear();
            gridProps = null;
        }
        if (colMarkers != null) {
            colMarkers.clear();
            colMarkers = null;
        }
        if (sheetList != null) {
            sheetList.clear();
            sheetList = null;
        }
        if (altBuffer != null) {
            altBuffer.clear();
            altBuffer = null;
        }
        if (rangeGroups != null) {
            rangeGroups.clear();
            rangeGroups = null;
        }
        if (ranges != null) {
            ranges.clear();
            ranges = null;
        }
        if (pageProps != null) {
            pageProps.clear();
            pageProps = null;
        }
        if (attrStack != null) {
            attrStack.clear();
            attrStack = null;
        }
        if (flagStack != null) {
            flagStack.clear();
            flagStack = null;
        }
        if (rowStack != null) {
            rowStack.clear();
            rowStack = null;
        }
        if (conditionalStyles != null) {
            conditionalStyles.clear();
            conditionalStyles = null;
        }
        if (flagStack2 != null) {
            flagStack2.clear();
            flagStack2 = null;
        }
        if (boolStack != null) {
            boolStack.clear();
            boolStack = null;
        }

        usedFlags = null;
    }
}

package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import com.cydetia.swing.text.AttributeSet;
import com.cydetia.swing.text.Style;
import app.doc.DoorsUnitUtil;
import emo.commonkit.Units;
import app.editor.ShapeObject;
import emo.fc.biff.TextAttributes;
import doc.model.api.Document2;
import emo.commonkit.CellFactory;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.ColumnWriter;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.Sheet;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/**
 * Builds worksheets from parsed HTML documents, one document per sheet at sheetIndex. COL elements
 * become column models, row cells are placed around cells already claimed by spans, and CSS
 * classes map to cell attributes.
 */
public class HtmlImporter implements IProcessor, HtmlCellHandler {
    private Vector<int[]> cellRanges;
    private Hashtable<String, Style> styleMap;
    private String[][] cellGrid;
    private Vector<String> nameList;
    private ShapeObject[][] cellObjects;
    private IntList cellAttrSet;
    private DoorsSheet sheetDoors;
    private Hashtable<Integer, Integer> colSpanMap;
    private Hashtable<Integer, Integer> rowSpanMap;
    private Hashtable<Integer, Integer> fontIndexMap;
    private Hashtable<Integer, Integer> borderIndexMap;
    private boolean dealRowLevels;
    private boolean dealColLevels;
    private WStyleSheet styleSheet2;
    private Color[] palette;
    private Vector<String> styleNames;
    private String[] classNames;
    private SpreadsheetBook book;
    private CellAttrSource attrIndexer;
    private DoorsSheet bookDoors;
    private String baseUrl;
    private Document2 textDocument;
    private Worksheet sheet;
    private boolean formatFlag;
    private ColumnWriter columnWriter;
    private DoorsSheet auxSheet;
    private Vector<Worksheet> sheets;
    private int sheetCount;
    private DoorsSheet pageSetupTable;
    private int sheetIndex;
    private int pageSetupRow;
    private int cellObjectValue;
    private int pageFlags;
    private int rowHeight;
    private boolean firstSheetFlag;
    private boolean rowPending;
    private HtmlCellParser cellParser;
    private boolean cancelled;
    private int defaultColWidth;
    private int pageFlags2;
    private int defaultRowHeight;
    private int currentRow;
    private SharedAttrLib sharedAttrLib;
    private int colIndex2;
    private Hashtable<TextAttributes, Integer> attrIndexMap;
    private Object[] autoFilterOptions;
    private IntList hiddenRows;
    private int[] cellTypes;
    private IntList hiddenCols;
    private int[] colIndexes;
    private boolean parserReady;
    private boolean bookAttrSet;
    private IntList cellProperties;
    private boolean cancelled2;
    private IntHashtable occupiedCells;
    private Hashtable<Integer, CellModel> columnModels;
    private Vector<BasicRange> mergeRanges;
    private String currentClass;
    private Vector<SheetFormula> formulas;
    private int cellCounter = 0;
    private Hashtable<String, DCellAttr> registeredStyles = new Hashtable<>();
    private Hashtable<String, Integer> classIndexes = new Hashtable<>();
    private Vector<String> classList = new Vector<>();
    private Vector<DCellAttr> attrList = new Vector<>();
    private ImportContext context;
    private String cssText;
    private String titleText;
    private boolean pasteMode;
    private Vector<String> textList;
    private Vector<TextAttributes> textAttrList;
    private IntList hiddenRangeSet;
    private Hashtable<Object, Style> styleMap2;
    private WStyleSheet styleSheet;
    private StringBuffer textBuffer;

    public void initSheet(Document document, String baseUrl) throws Exception {
        IntList hiddenCols = this.hiddenCols;
        if (hiddenCols != null) {
            hiddenCols.clear();
        }
        IntList hiddenRows = this.hiddenRows;
        if (hiddenRows != null) {
            hiddenRows.clear();
        }
        IntList attrSet = cellAttrSet;
        if (attrSet != null) {
            attrSet.clear();
        } else {
            cellAttrSet = new IntList();
        }
        // The hidden-row, hidden-column and attribute lists are cleared even when there is no
        // sheet left to import.
        if (sheetIndex >= sheets.size()) {
            return;
        }
        notifyProgress(sheetIndex);
        this.baseUrl = baseUrl;
        auxSheet = (sheet = (Sheet) sheets.elementAt(sheetIndex)).getAuxSheet();
        if (!pasteMode) {
            // The first sheet keeps the existing page setup. Each later sheet gets its own row,
            // never below 2.
            if (firstSheetFlag) {
                firstSheetFlag = false;
            } else {
                // add a page setup row for this sheet with default print settings
                if ((pageSetupRow = pageSetupTable.getMaxRow()) < 2) {
                    pageSetupRow = 2;
                }
                // The aux sheet records which page setup row belongs to this sheet.
                auxSheet.setDoorsUnit(201, 42, pageSetupRow);
                pageSetupTable.setDoorsUnit(pageSetupRow, DoorsUnitUtil.PRINT_MODE, 2);
                pageSetupTable.setDoorsUnit(pageSetupRow, DoorsUnitUtil.PRINT_ORDER, 0);
                double margin = Units.cmToUnit(1.9);
                pageSetupTable.setDoorsUnit(pageSetupRow, DoorsUnitUtil.LEFT_MARGIN, margin);
                pageSetupTable.setDoorsUnit(pageSetupRow, DoorsUnitUtil.RIGHT_MARGIN, margin);
                pageFlags = 0;
            }
        }
        formatFlag = false;
        rowPending = false;
        // -1 means the value was not set by the head styles. When not pasting, the sheet's global
        // height and width are filled in below.
        defaultRowHeight = -1;
        defaultColWidth = -1;
        ColumnWriter writer = columnWriter;
        if (writer == null) {
            writer = new ColumnWriter(attrIndexer);
            columnWriter = writer;
        }
        writer.setSheet(sheet);
        if (document != null) {
            Branch head = document.getHead();
            if (head != null) {
                if (styleMap == null) {
                    styleMap = new Hashtable<>();
                }
                // The map is emptied before each head is parsed. It is left as it is when the
                // document has no head.
                styleMap.clear();
                loadStyleSheet(document.getWStyleSheet());
                parseHead(head.content(false));
            }
        }
        if (!pasteMode) {
            Hashtable<String, Style> hashtable = styleMap;
            if (hashtable != null) {
                applyPageProperty(hashtable.get("pageproperty"));
            }
            if (defaultRowHeight == -1) {
                defaultRowHeight = sheet.getGlobalRowHeight();
            }
            ColumnWriter rowWriter = columnWriter;
            if (rowWriter != null) {
                rowWriter.setDefaultRowHeight(defaultRowHeight);
            }
            if (defaultColWidth == -1) {
                defaultColWidth = sheet.getGlobalColumnWidth();
            }
        }
        Object cellObjectForFC = auxSheet.getCellObjectForFC(201, 3);
        parserReady = false;
        HtmlCellParser existing = this.cellParser;
        if (existing == null) {
            (this.cellParser = new HtmlCellParser(null, styleSheet, context, -1)).setPalette(palette);
            this.cellParser.setHandler(this);
        } else {
            existing.reset(null, styleSheet, context, -1);
        }
        this.cellParser.setSheet(sheet, this.baseUrl);
        cellObjectValue = 0;
        // A missing or non-numeric stored value counts as 0, which starts the sheet fresh. A
        // nonzero value keeps the current row, column, occupied cells and formulas.
        if (cellObjectForFC != null && cellObjectForFC instanceof Number) {
            cellObjectValue = ((Number) cellObjectForFC).intValue();
        }
        if (cellObjectValue == 0) {
            currentRow = 0;
            colIndex2 = 0;
            occupiedCells = new IntHashtable();
            textDocument = new WPDocument(auxSheet, -1, null);
            mergeRanges = null;
            dealRowLevels = false;
            dealColLevels = false;
            formatFlag = false;
            Vector<SheetFormula> formulas = this.formulas;
            if (formulas != null) {
                // cellRanges is cleared only together with formulas, so the two must be allocated
                // together.
                formulas.clear();
                cellRanges.clear();
            }
            // estimate the initial row capacity from the file size
            int capacity = 65535;
            if (document != null) {
                String fileName = document.getFileName();
                File file = new File(fileName);
                if (file.exists()) {
                    // This allows about ten rows per 2048 bytes, so a 1 MB file gives 1048576 /
                    // 2048 * 10 = 5120. Files under 2048 bytes give 0 and fall back to 10, and
                    // larger estimates stay capped at 65535.
                    int estimate = (int) (file.length() / 2048L * 10);
                    if (estimate > 0) {
                        if (estimate <= 65535) {
                            capacity = estimate;
                        }
                    } else {
                        capacity = 10;
                    }
                } else {
                    capacity = 10;
                }
            } else {
                capacity = 10;
            }
            sheet.setCellForRead(capacity, 1, null);
        }
        int nextIndex = sheetIndex + 1;
        int count = this.sheetCount;
        // The full count is reported once the last sheet is set up. sheetIndex is not advanced
        // here.
        if (nextIndex == count) {
            notifyProgress(count);
        }
    }

    public void parseColumn(Node node) {
        Element element = (Element) node;
        int width = this.defaultColWidth;
        String spanValue = element.attributeValue("SPAN", true);
        int span;
        if (spanValue != null) {
            span = NumberUtil2.parseInt(spanValue, 1);
        } else {
            span = 1;
        }
        boolean paste = pasteMode;
        // holds the outline level first, then the column flags (1 = hidden, 2 = width set)
        int flags = 0;
        int level;
        if (!paste) {
            String widthValue = element.attributeValue("width", true);
            short widthFlags;
            if (widthValue != null) {
                width = NumberUtil2.parseInt(widthValue, this.defaultColWidth);
                widthFlags = (short) 2;
            } else {
                widthFlags = 0;
            }
            String styleValue = element.attributeValue("STYLE", true);
            if (styleValue != null) {
                AttributeSet declaration = styleSheet.getDeclaration(styleValue, true);
                if ("none".equalsIgnoreCase((String) declaration.getAttribute("display"))) {
                    // display:none replaces any earlier flag with 1, which drops the width bit set
                    // from the width attribute.
                    widthFlags = 1;
                }
                if (widthFlags == 1) {
                    Object widthAlt = declaration.getAttribute("mso-width-alt");
                    if (widthAlt != null) {
                        // The width is mso-width-alt divided by 32, so 2048 gives 64, and a result
                        // of 0 falls back to the default width. Adding bit 2 to the hidden flag 1
                        // gives 3.
                        width = Integer.parseInt(widthAlt.toString()) / 32;
                        if (width == 0) {
                            width = this.defaultColWidth;
                        }
                        widthFlags |= 2;
                    }
                }
                String cssWidth = (String) declaration.getAttribute("width");
                if (cssWidth != null) {
                    int indexOf = cssWidth.indexOf("pt");
                    if (indexOf > 0) {
                        // A value in points is converted to pixels and rounded half up. Any other
                        // value is parsed as a plain integer, with the default width as the
                        // fallback.
                        width = (int) (Units.pointToPixel(
                                NumberUtil2.parseDouble(cssWidth.substring(0, indexOf), this.defaultColWidth))
                                + 0.5);
                    } else {
                        width = NumberUtil2.parseInt(cssWidth, this.defaultColWidth);
                    }
                    widthFlags |= 2;
                }
                String outlineLevel = (String) declaration.getAttribute("mso-outline-level");
                if (outlineLevel != null && outlineLevel.length() > 0) {
                    flags = Integer.parseInt(outlineLevel);
                    if (flags > 0) {
                        for (int column = this.colIndex2; column < this.colIndex2 + span; column++) {
                            book.setColumnLevel(column, flags);
                        }
                        dealColLevels = true;
                    }
                }
            }
            // From here on, level holds the outline level and flags holds the column flags.
            level = flags;
            flags = widthFlags;
        } else {
            level = 0;
        }
        String className = element.attributeValue("class", true);
        int styleIndex;
        if (className != null) {
            styleIndex = getClassIndex(className);
        } else {
            styleIndex = -1;
        }
        if (flags == 1) {
            if (this.hiddenCols == null) {
                this.hiddenCols = new IntList();
            }
            for (int column = this.colIndex2; column < this.colIndex2 + span; column++) {
                this.hiddenCols.add(column);
            }
        }
        // The node is released only after every attribute this method needs has been read.
        node.dispose();
        // In paste mode a column is written only when it names a class. Otherwise the model is
        // always written, with styleIndex -1 when there is no class.
        if (!pasteMode || styleIndex >= 0) {
            CellModel columnModel = CellFactory.withStyle(
                    CellFactory.createColumn(width, flags, level, Theme.defaultColor.getRGB()), styleIndex);
            ColumnWriter writer = columnWriter;
            int start = this.colIndex2;
            writer.setColumns(start, start + span - 1, columnModel);
        }
        // The cursor advances by the span even when nothing was written, so later COL elements
        // still land on the right columns.
        this.colIndex2 += span;
    }

    @Override
    public void parser(Document document) {
        try {
            // The file name serves as the base URL. Any exception is printed and swallowed, so
            // this method always returns normally.
            initSheet(document, document.getFileName());
            parseBody(document);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Drops every reference and empties the collections. The instance cannot be reused afterwards,
     * because initSheet, loadStyles and resolveStyleAttr dereference fields that are nulled here.
     */
    public void dispose() {
        book = null;
        attrIndexer = null;
        bookDoors = null;
        sheet = null;
        columnWriter = null;
        auxSheet = null;
        pageSetupTable = null;
        autoFilterOptions = null;
        cellTypes = null;
        colIndexes = null;
        cellGrid = null;
        cellObjects = null;
        sheetDoors = null;
        context = null;
        occupiedCells = null;
        palette = null;
        textBuffer = null;
        classNames = null;
        cssText = null;
        titleText = null;
        baseUrl = null;
        textDocument = null;
        sheets = null;
        sharedAttrLib = null;
        currentClass = null;
        HtmlCellParser parser = this.cellParser;
        if (parser != null) {
            parser.dispose();
            this.cellParser = null;
        }
        IntList properties = cellProperties;
        if (properties != null) {
            properties.clear();
            cellProperties = null;
        }
        Vector<BasicRange> ranges = this.mergeRanges;
        if (ranges != null) {
            ranges.clear();
            this.mergeRanges = null;
        }
        Vector<SheetFormula> formulas = this.formulas;
        if (formulas != null) {
            formulas.clear();
            this.formulas = null;
        }
        Vector<int[]> vector = cellRanges;
        if (vector != null) {
            vector.clear();
            cellRanges = null;
        }
        Vector<String> vector1 = textList;
        if (vector1 != null) {
            vector1.clear();
            textList = null;
        }
        Vector<TextAttributes> vector2 = textAttrList;
        if (vector2 != null) {
            vector2.clear();
            textAttrList = null;
        }
        IntList rangeSet = hiddenRangeSet;
        if (rangeSet != null) {
            rangeSet.clear();
            hiddenRangeSet = null;
        }
        Hashtable<String, DCellAttr> hashtable = registeredStyles;
        if (hashtable != null) {
            hashtable.clear();
            registeredStyles = null;
        }
        Hashtable<Object, Style> hashtable1 = styleMap2;
        if (hashtable1 != null) {
            hashtable1.clear();
            styleMap2 = null;
        }
        Hashtable<String, Integer> hashtable2 = classIndexes;
        if (hashtable2 != null) {
            hashtable2.clear();
            classIndexes = null;
        }
        Vector<String> vector3 = styleNames;
        if (vector3 != null) {
            vector3.clear();
            styleNames = null;
        }
        Vector<String> classes = this.classList;
        if (classes != null) {
            classes.clear();
            this.classList = null;
        }
        Hashtable<TextAttributes, Integer> indexMap = this.attrIndexMap;
        if (indexMap != null) {
            indexMap.clear();
            this.attrIndexMap = null;
        }
        IntList rows = this.hiddenRows;
        if (rows != null) {
            rows.clear();
            this.hiddenRows = null;
        }
        IntList cols = this.hiddenCols;
        if (cols != null) {
            cols.clear();
            this.hiddenCols = null;
        }
        Hashtable<Integer, CellModel> models = this.columnModels;
        if (models != null) {
            models.clear();
            this.columnModels = null;
        }
        Hashtable<String, Style> hashtable3 = styleMap;
        if (hashtable3 != null) {
            hashtable3.clear();
            styleMap = null;
        }
        Vector<String> vector4 = nameList;
        if (vector4 != null) {
            vector4.clear();
            nameList = null;
        }
        WStyleSheet css = styleSheet;
        if (css != null) {
            css.dispose();
            styleSheet = null;
        }
        WStyleSheet css2 = styleSheet2;
        if (css2 != null) {
            css2.dispose();
            styleSheet2 = null;
        }
        Vector<DCellAttr> vector5 = attrList;
        if (vector5 != null) {
            vector5.clear();
            attrList = null;
        }
        Hashtable<Integer, Integer> hashtable4 = colSpanMap;
        if (hashtable4 != null) {
            hashtable4.clear();
            colSpanMap = null;
        }
        Hashtable<Integer, Integer> hashtable5 = rowSpanMap;
        if (hashtable5 != null) {
            hashtable5.clear();
            rowSpanMap = null;
        }
        Hashtable<Integer, Integer> hashtable6 = fontIndexMap;
        if (hashtable6 != null) {
            hashtable6.clear();
            fontIndexMap = null;
        }
        Hashtable<Integer, Integer> hashtable7 = borderIndexMap;
        if (hashtable7 != null) {
            hashtable7.clear();
            borderIndexMap = null;
        }
    }

    /**
     * In paste mode the argument is ignored and styleSheet2 is read instead.
     */
    public void loadStyles(WStyleSheet cssSheet) {
        if (pasteMode) {
            cssSheet = styleSheet2;
        }
        Enumeration<?> names = cssSheet.getStyleNames();
        Vector<String> vector = new Vector<>();
        // styleNames is replaced on each call, while styleMap2 keeps the entries from earlier
        // calls.
        styleNames = new Vector<>();
        while (names.hasMoreElements()) {
            String name = names.nextElement().toString();
            styleNames.addElement(name);
            styleMap2.put(name, cssSheet.getStyle(name));
            vector.addElement(name);
        }
        registerStyles(vector);
        // The default style takes its attributes from style0, or from td when style0 is not
        // registered.
        long attrIndex = getAttrIndex((DCellAttr) (registeredStyles.get("style0") != null
                ? registeredStyles.get("style0") : registeredStyles.get("td")));
        emo.ss.style.Style style = new emo.ss.style.Style("\u5e38\u89c4", (short) 0);
        style.setAttrStatus((short) 63);
        style.setAttrIndex((short) (int) attrIndex);
        style.setIndex(0);
        book.setDoorsUnit(0, 18, 0, style);
        String[] ss = classNames;
        if (ss != null) {
            book.setDoorsRowArray(0, 22, ss);
        }
        // The book attribute is set only once per importer. Later calls only refresh the default
        // style and the class names.
        if (bookAttrSet) {
            return;
        }
        int tdIndex = getClassIndex("td");
        bookAttrSet = true;
        SpreadsheetBook target;
        DCellAttr attr;
        if (tdIndex >= 0) {
            target = book;
            attr = attrIndexer.getAttr(tdIndex);
        } else {
            attr = new DCellAttr();
            attr.hasEnName = true;
            attr.hasSize = true;
            attr.hasComplexTextName = true;
            applyDefaultFont(attr);
            attr.setWrap = true;
            attr.isWrap = true;
            target = book;
        }
        target.setBookAttr(attr);
    }

    @Override
    public void setValue(String s1, String s2) {}

    @Override
    public boolean stopParser() {
        return false;
    }

    public void parseNode(Node node, DCellAttr parentAttr, boolean isInline) throws Exception {
        parseRows(node, parentAttr, isInline, false, false);
    }

    public DCellAttr getStyleAttr(String name) {
        // With no attr passed, a registered style always comes back as a copy.
        return resolveStyleAttr(name, null);
    }

    public void parseTopTable(Element element) throws Exception {
        parseTable(element, false, false);
    }

    public void parseRows(Node node, DCellAttr parentAttr, boolean isInline, boolean keepCounter, boolean nested)
            throws Exception {
        int index = 0;
        // With keepCounter false, the cell counter restarts at this row.
        if (!keepCounter) {
            cellCounter = 0;
        }
        // Only element nodes (type 1) are handled. Other nodes return after the counter reset but
        // before the detach at the end.
        if (node.getNodeType() != 1) {
            return;
        }
        Element element = (Element) node;
        rowHeight = readRowHeight(element, isInline);
        String className = element.attributeValue("class", true);
        DCellAttr rowAttr;
        if (parentAttr == null) {
            rowAttr = new DCellAttr();
        } else {
            // The parent is cloned so that row styles never change the parent's attributes.
            rowAttr = (DCellAttr) parentAttr.clone();
        }
        if (className != null) {
            mergeClassStyle(rowAttr, "." + className);
        }
        DCellAttr styledAttr = applyInlineStyle(element, rowAttr, false);
        String bgColor = element.attributeValue("bgcolor", false);
        if (bgColor != null) {
            Color color = HtmlColors.parseColor(bgColor);
            if (color != null) {
                styledAttr.setBackground(book, color);
            } else {
                // An unparsable bgcolor still paints the row, in gray.
                styledAttr.setBackground(book, Color.gray);
            }
        }
        List list = element.content(false);
        int count;
        if (list == null) {
            count = 0;
        } else {
            count = list.size();
        }
        // occupied cells are keyed by row * 100000 + column
        int rowKey = currentRow * 100000;
        // When formatFlag is set, cells are not measured before they are parsed.
        if (!formatFlag) {
            for (; index < count; index++) {
                Node child = (Node) list.get(index);
                String name = child.getName();
                if (name != null && ("TD".equals(name) || "TH".equals(name))) {
                    if ("TH".equals(name)) {
                        applyHeaderStyle(styledAttr);
                    }
                    measureCell((Element) child);
                    // Skips columns already claimed by a span from an earlier row. Keys stay
                    // distinct only while column indexes are below 100000, so row 3, column 5
                    // gives 300005.
                    while (occupiedCells.get(colIndex2 + rowKey) == 1) {
                        colIndex2++;
                    }
                    // Each cell gets its own copy so that its styles stay out of sibling cells.
                    parseCell(child, (DCellAttr) styledAttr.clone(), keepCounter, nested);
                }
            }
        } else {
            for (; index < count; index++) {
                Node child = (Node) list.get(index);
                String name = child.getName();
                if (name != null && ("TD".equals(name) || "TH".equals(name))) {
                    if ("TH".equals(name)) {
                        applyHeaderStyle(styledAttr);
                    }
                    while (occupiedCells.get(colIndex2 + rowKey) == 1) {
                        colIndex2++;
                    }
                    parseCell(child, (DCellAttr) styledAttr.clone(), keepCounter, nested);
                }
            }
        }
        // Processed rows are detached from the tree.
        node.detach();
    }

    /**
     * With a registered name and a matching class selector, attr is merged in place and returned
     * itself, not a copy. With a registered name but no selector, attr is ignored and a copy of
     * the registered style is returned. The book default is returned as given, not cloned.
     */
    public DCellAttr resolveStyleAttr(String name, DCellAttr attr) {
        if (name != null) {
            DCellAttr registered = registeredStyles.get(name);
            if (registered != null) {
                if (attr != null) {
                    String selector = "." + name;
                    if (styleMap2.get(selector) != null) {
                        mergeClassStyle(attr, selector);
                        return attr;
                    }
                }
                return (DCellAttr) registered.clone();
            }
        }
        if (attr != null) {
            return (DCellAttr) attr.clone();
        }
        DCellAttr defAttr = book.getDefAttr();
        if (defAttr != null) {
            return defAttr;
        }
        return new DCellAttr();
    }
}

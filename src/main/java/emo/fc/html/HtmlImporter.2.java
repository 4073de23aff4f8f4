package emo.fc.html;

import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import com.cydetia.swing.text.Style;
import emo.commonkit.number.NumberUtil;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.commonkit.BitFlags;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.Sheet;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlImporter implements IProcessor, HtmlCellHandler {
    private ShapeObject[][] cellObjects;
    private boolean inTable;
    private DoorsSheet auxRange;
    private Hashtable<Integer, Integer> colSpanMap;
    private Hashtable<Integer, Integer> colSpanLimits;
    private Hashtable<Integer, Integer> rowSpanMap;
    private Hashtable<Integer, Integer> tableColumnCounts;
    private boolean dealRowLevels;
    private boolean dealColLevels;
    private Color[] palette;
    private SpreadsheetBook book;
    private CellAttrSource attrIndexer;
    private String baseUrl;
    private Worksheet sheet;
    private boolean autoFit;
    private DoorsSheet auxSheet;
    private Vector<Worksheet> sheets;
    private int sheetIndex2;
    private int rowStep;
    private TagRegistry cellParser;
    private boolean hasFormulas;
    private int currentRow;
    private int colIndex2;
    private boolean hasShapes;
    private int cellCounter = 0;
    private Hashtable<String, DCellAttr> styleCache = new Hashtable<>();
    private Vector<String> classList = new Vector<>();
    private Vector<DCellAttr> attrList = new Vector<>();
    private ImportContext context;
    private boolean cancelled;
    private Vector<String> texts;
    private Vector<AttributeSet2> cellStyles;
    private Hashtable<Object, Style> styleMap2;
    private WStyleSheet styleSheet;

    /**
     * Reads a header or footer picture; its location is 0-2 (left, center, right)
     * when header is true, else 3-5.
     */
    private void readPicture(Node node, boolean header) {
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list != null) {
            int size = list.size();
            if (size != 0) {
                if (auxRange == null) {
                    auxRange = book.getParent().getSheet(22).getAuxSheet();
                }
                ShapeObject[][] objects = cellObjects;
                int index = this.sheetIndex2;
                // Each sheet index gets a six-slot array for header and footer pictures, and
                // cellObjects must be long enough for sheetIndex2.
                if (objects[index] == null) {
                    objects[index] = new ShapeObject[6];
                }
                Picture picture = new Picture();
                ShapeObject shape = new SolidObject(auxRange, picture, 75, null, null);
                shape.setFCReadFlag(true);
                picture.setISheet(auxRange);
                float width = 1.0F;
                int location = 0;
                float height = 1.0F;
                // Children are walked last to first, so when a child name repeats, the first one
                // in the document wins.
                while (--size >= 0) {
                    Node child = (Node) list.get(size);
                    String name = child.getName();
                    if ("Source".equalsIgnoreCase(name)) {
                        String path = baseUrl;
                        // The folder keeps its trailing separator, so "/docs/book.htm" gives
                        // "/docs/". A base without a separator gives "", which isInsideFolder
                        // treats as the working directory.
                        String folder = path.substring(0, path.lastIndexOf(File.separator) + 1);
                        String imagePath = folder + child.getText();
                        // A Source resolving outside that folder, such as "../x.png" pointing
                        // above it, leaves the picture without a path.
                        if (isInsideFolder(folder, imagePath)) {
                            picture.setImagePath(imagePath);
                        }
                        continue;
                    }
                    if ("Height".equalsIgnoreCase(name)) {
                        // Unparseable text falls back to 1.0 for size, brightness and contrast,
                        // and to 0.0 for crops, before conversion.
                        height = (float) NumberUtil.convert(NumberUtil2.parseDouble(child.getText(), 1.0));
                        continue;
                    }
                    if ("Width".equalsIgnoreCase(name)) {
                        width = (float) NumberUtil.convert(NumberUtil2.parseDouble(child.getText(), 1.0));
                        continue;
                    }
                    if ("brightness".equalsIgnoreCase(name)) {
                        picture.setLum((float) NumberUtil.convert(NumberUtil2.parseDouble(child.getText(), 1.0)));
                        continue;
                    }
                    if ("Contrast".equalsIgnoreCase(name)) {
                        picture.setContrast((float) NumberUtil.convert(NumberUtil2.parseDouble(child.getText(), 1.0)));
                        continue;
                    }
                    if ("ColorType".equalsIgnoreCase(name)) {
                        String text = child.getText();
                        if ("grayscale".equalsIgnoreCase(text)) {
                            picture.setMode(1);
                            continue;
                        }
                        if ("BlackAndWhite".equalsIgnoreCase(text)) {
                            picture.setMode(2);
                        }
                        continue;
                    }
                    if ("cropbottom".equalsIgnoreCase(name)) {
                        picture.setCropBottom((float) NumberUtil.convert(NumberUtil2.parseDouble(child.getText(), 0.0)));
                        continue;
                    }
                    if ("cropleft".equalsIgnoreCase(name)) {
                        picture.setCropLeft((float) NumberUtil.convert(NumberUtil2.parseDouble(child.getText(), 0.0)));
                        continue;
                    }
                    if ("cropright".equalsIgnoreCase(name)) {
                        picture.setCropRight((float) NumberUtil.convert(NumberUtil2.parseDouble(child.getText(), 0.0)));
                        continue;
                    }
                    if ("croptop".equalsIgnoreCase(name)) {
                        picture.setCropTop((float) NumberUtil.convert(NumberUtil2.parseDouble(child.getText(), 0.0)));
                        continue;
                    }
                    if ("LockAspectRatio".equalsIgnoreCase(name)) {
                        // Only the element's presence counts; its text is ignored.
                        shape.setLockRatio(1);
                        continue;
                    }
                    if ("Location".equalsIgnoreCase(name)) {
                        String text = child.getText();
                        if (header) {
                            if ("center".equalsIgnoreCase(text)) {
                                location = 1;
                                continue;
                            }
                            if ("right".equalsIgnoreCase(text)) {
                                location = 2;
                            }
                            continue;
                        }
                        // Footer text other than center or right maps to 3.
                        location = "center".equalsIgnoreCase(text) ? 4 : "right".equalsIgnoreCase(text) ? 5 : 3;
                    }
                }
                shape.setSize(width, height);
                // A later picture for the same slot replaces an earlier one.
                cellObjects[this.sheetIndex2][location] = shape;
            }
        }
    }

    /**
     * Tells whether path, after canonical resolution of ".." and links, is the folder itself or
     * lies below it. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder.length() == 0 ? "." : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps "/docs2/a.png" from matching the folder "/docs".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads workbook-level children, last to first, into the current sheet and auxSheet.
     * Conditional formats and validations are gathered and stored once at the end, and only when
     * non-empty.
     */
    private void readWorkbook(Node node) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        int size = list.size();
        IntList conditions = null;
        IntList validations = null;
        while (--size >= 0) {
            Node child = (Node) list.get(size);
            String name = child.getName();
            if ("ExcelName".equalsIgnoreCase(name)) {
                parseNameElement(child);
            } else if ("WorksheetOptions".equalsIgnoreCase(name)) {
                loadSheetView(child, sheet);
            } else if ("PageBreaks".equalsIgnoreCase(name)) {
                readPageBreaks(child, auxSheet);
            } else if ("ConditionalFormatting".equalsIgnoreCase(name)) {
                if (conditions == null) {
                    conditions = new IntList();
                }
                applyRangeConditions(child, conditions);
            } else if ("DataValidation".equalsIgnoreCase(name)) {
                if (validations == null) {
                    validations = new IntList();
                }
                applyDataValidation(child, validations);
            } else if ("DataTable".equalsIgnoreCase(name)) {
                parseRangeNode(child, sheet);
            } else if ("SHAPELAYOUT".equalsIgnoreCase(name)) {
                context.getShapeLayout().read(child);
            }
            // This sits outside the else chain, but the names differ, so at most one branch runs
            // per child.
            if ("ExcelWorkbook".equalsIgnoreCase(name)) {
                loadExcelWorksheets(child, sheet);
            }
        }
        if (conditions != null && conditions.size() > 0) {
            auxSheet.setCellObjectForFC(210, 7, conditions.toArray());
            conditions.clear();
        }
        if (validations != null && validations.size() > 0) {
            auxSheet.setCellObjectForFC(210, 10, validations.toArray());
            validations.clear();
        }
    }

    /** Returns the widest row of the table in columns, counting colspans, or -1 without content. */
    private int countColumns(Element element) {
        List list = element.content(false);
        if (list == null) {
            return -1;
        }
        int maxColumns = 0;
        for (int i = 0; i < list.size(); i++) {
            Node node = (Node) list.get(i);
            if ("TR".equals(node.getName())) {
                List cells = ((Element) node).content(false);
                int cellCount = cells == null ? 0 : cells.size();
                int columns = 0;
                for (int j = 0; j < cellCount; j++) {
                    // Every child of a TR is cast to Element.
                    String colspan = ((Element) cells.get(j)).attributeValue("colspan", false);
                    // Cells with colspan 2 and with none give 3. Only direct TR children count, so
                    // a table whose rows sit in TBODY gives 0.
                    columns += colspan != null ? NumberUtil2.parseInt(colspan) : 1;
                }
                maxColumns = Math.max(maxColumns, columns);
            }
        }
        return maxColumns;
    }

    /**
     * Matching is case-sensitive, and an unknown or null operator gives 0, the same as "Between".
     */
    private int toConditionOperator(String operator) {
        if ("Between".equals(operator)) {
            return 0;
        }
        if ("NotBetween".equals(operator)) {
            return 1;
        }
        if ("Equal".equals(operator)) {
            return 2;
        }
        if ("NotEqual".equals(operator)) {
            return 3;
        }
        if ("Greater".equals(operator)) {
            return 4;
        }
        if ("Less".equals(operator)) {
            return 5;
        }
        if ("GreaterOrEqual".equals(operator)) {
            return 6;
        }
        if ("LessOrEqual".equals(operator)) {
            return 7;
        }
        return 0;
    }

    /**
     * Returns the first shape child other than SHAPETYPE, anchored at row currentRow - 1, column
     * 0, or null when there is none.
     */
    private ShapeObject parseShapeObject(Element element) {
        List list = element.content(false);
        if (list == null) {
            return null;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            String name = node.getName();
            if (TagRegistry.isShapeTag(name, true) && !"SHAPETYPE".equalsIgnoreCase(name)) {
                hasShapes = true;
                cellParser.init(baseUrl, styleSheet, context, -1);
                cellParser.setAnchor(currentRow - 1, 0);
                cellParser.parseShape((Element) node, 1, false);
                return cellParser.getShape();
            }
        }
        return null;
    }

    private void applyLeftIndent(DCellAttr attr, Object value) {
        if (value == null) {
            return;
        }
        // The flag is set before parsing, so text that is not an integer, like "1.5", throws with
        // the flag already set.
        attr.hasLeftIndent = true;
        attr.leftIndent = Integer.parseInt(value.toString());
    }

    /**
     * Side codes used here are 1 left, 2 right, 3 top and 4 bottom. Any one of width, style or
     * color applies the side, and the missing parts default to width 0.5, style 0 and no color.
     */
    private void applyBottomBorder(DCellAttr attr, AttributeSet set) {
        Object width = set.getAttribute("border-bottom-width");
        Object style = set.getAttribute("border-bottom-style");
        Object color = set.getAttribute("border-bottom-color");
        if (width != null || style != null || color != null) {
            float lineWidth = width != null ? parseBorderWidth(width.toString()) : 0.5F;
            setBorderSide(4, attr, style != null ? parseBorderStyle(style.toString()) : 0, lineWidth,
                    color != null ? parseCssColor(color.toString()) : null);
        }
    }

    /**
     * Builds one DCellAttr per class selector into styleCache, keyed by the text after the dot, so
     * "td.xl65" is stored as "xl65".
     */
    private void buildStyles(Vector<String> vector) {
        if (vector == null) {
            return;
        }
        int size = vector.size();
        while (--size >= 0) {
            String selector = vector.elementAt(size);
            int dot = selector.indexOf(46);
            if (dot != -1) {
                dot++;
                String className = selector.substring(dot, selector.length());
                // The first pass builds only "style" classes and "td" from scratch, so the second
                // pass can find them as parents. An entry already in the cache is never rebuilt.
                if (styleCache.get(className) == null && className.indexOf("style") != -1) {
                    DCellAttr attr = new DCellAttr();
                    applyNamedStyle(attr, selector);
                    styleCache.put(className, attr);
                }
                continue;
            }
            if ("td".equals(selector) && styleCache.get(selector) == null) {
                DCellAttr attr = new DCellAttr();
                applyNamedStyle(attr, selector);
                styleCache.put(selector, attr);
            }
        }
        int count = vector.size();
        while (--count >= 0) {
            String selector = vector.elementAt(count);
            int dot = selector.indexOf(46);
            if (dot == -1) {
                continue;
            }
            dot++;
            String className = selector.substring(dot, selector.length());
            DCellAttr attr = styleCache.get(className);
            if (attr != null) {
                continue;
            }
            // Other classes start from a clone of their mso-style-parent, else "td"; without a
            // parent they start from "style0", else "td". Cloning keeps the shared parent
            // unchanged while this class's properties are applied.
            AttributeSet set = styleMap2.get(selector);
            Object parent;
            if (set != null) {
                parent = set.getAttribute("mso-style-parent");
            } else {
                parent = null;
            }
            if (parent != null) {
                attr = styleCache.get(parent.toString());
                if (attr == null) {
                    attr = styleCache.get("td");
                }
                if (attr != null) {
                    attr = (DCellAttr) attr.clone();
                }
            } else {
                attr = styleCache.get("style0");
                if (attr == null) {
                    attr = styleCache.get("td");
                }
                if (attr != null) {
                    attr = (DCellAttr) attr.clone();
                }
            }
            if (attr == null) {
                attr = new DCellAttr();
            }
            applyNamedStyle(attr, selector);
            styleCache.put(className, attr);
        }
    }

    /**
     * A top-level table has no style index, is not nested and starts at column 0.
     */
    private void parseRows(Element element) throws Exception {
        parseTable(element, -1, false, false);
    }

    private void applyLeftBorder(DCellAttr attr, AttributeSet set) {
        Object width = set.getAttribute("border-left-width");
        Object style = set.getAttribute("border-left-style");
        Object color = set.getAttribute("border-left-color");
        if (width != null || style != null || color != null) {
            float lineWidth = width != null ? parseBorderWidth(width.toString()) : 0.5F;
            setBorderSide(1, attr, style != null ? parseBorderStyle(style.toString()) : 0, lineWidth,
                    color != null ? parseCssColor(color.toString()) : null);
        }
    }

    private void readColorPalette(Document document) {
        // Starts from BitFlags.DEFAULT_COLORS entries 8 to 63, so that array must hold at least
        // 64. Each return below keeps these defaults.
        Color[] colors = palette = new Color[56];
        System.arraycopy(BitFlags.DEFAULT_COLORS, 8, colors, 0, 56);
        Node xml = HtmlUtils.findChildNode(document.getHead(), "xml");
        if (xml == null) {
            return;
        }
        Node settings = HtmlUtils.findChildNode(xml, "OfficeDocumentSettings");
        if (settings == null) {
            return;
        }
        Node colorsNode = HtmlUtils.findChildNode(settings, "Colors");
        if (colorsNode == null) {
            return;
        }
        if (colorsNode.getNodeType() != 1) {
            return;
        }
        Branch branch = (Element) colorsNode;
        int nodeCount = branch.nodeCount();
        for (int i = 0; i < nodeCount; i++) {
            Node colorNode = branch.node(i);
            if ("Color".equalsIgnoreCase(colorNode.getName()) && colorNode.getNodeType() == 1) {
                Color color = null;
                Branch colorBranch = (Element) colorNode;
                int index = -1;
                for (int j = colorBranch.nodeCount() - 1; j >= 0; j--) {
                    Node child = colorBranch.node(j);
                    String name = child.getName();
                    if ("Index".equalsIgnoreCase(name)) {
                        // A non-numeric Index throws NumberFormatException out of this method.
                        index = Integer.parseInt(child.getText());
                    } else if ("RGB".equalsIgnoreCase(name)) {
                        color = HtmlUtils.parseColor(child.getText());
                    }
                }
                // Indexes outside 0-55, or colors without RGB, are ignored. Children are read last
                // to first, so the first Index or RGB wins.
                if (index >= 0 && index < 56 && color != null) {
                    palette[index] = color;
                }
            }
        }
    }

    /**
     * Reads a table at the cursor. A nested table starts at colIndex2 and returns with currentRow
     * back at its top, while a non-nested one starts at column 0 and leaves currentRow below its
     * rows. A nested cell with no content only writes its formatted cell and advances the column.
     */
    private void parseTable(Element element, int styleIndex, boolean nested, boolean updateRowStep) throws Exception {
        if (element.getNodeType() != 1) {
            return;
        }
        List list = element.content(false);
        if (nested && list == null) {
            if (styleIndex >= 0) {
                CellModel cell = getFormattedCell(styleIndex);
                sheet.setCellForRead(this.currentRow, this.colIndex2, cell);
            }
            Hashtable<Integer, Integer> columnCounts = tableColumnCounts;
            // With a recorded count the column moves by count minus one, so 3 gives +2; without
            // one it moves by 1.
            this.colIndex2 = columnCounts != null && columnCounts.get(Integer.valueOf(cellCounter)) != null
                    ? this.colIndex2 + (tableColumnCounts.get(Integer.valueOf(cellCounter)).intValue() - 1) : this.colIndex2 + 1;
        } else {
            int startColumn;
            if (nested) {
                startColumn = this.colIndex2;
            } else {
                startColumn = 0;
            }
            int columns = countColumns(element);
            if (nested && columns > 1) {
                Hashtable<Integer, Integer> columnCounts = tableColumnCounts;
                // Once a count is stored for this call ordinal, the spanned columns are not
                // widened again.
                if (columnCounts == null || columnCounts.get(cellCounter) == null) {
                    // widen the columns a nested table spans
                    for (int i = 0; i < columns; i++) {
                        int column = startColumn + i;
                        boolean custom = sheet.getColumnWidth(column) > sheet.getGlobalColumnWidth();
                        int columnWidth;
                        if (custom) {
                            columnWidth = sheet.getColumnWidth(column);
                        } else {
                            columnWidth = sheet.getGlobalColumnWidth();
                        }
                        // Each spanned column gets 2 more than its own width, or than the global
                        // width when it is not wider. A column of 10 with a global width of 8
                        // becomes 12 and stays custom.
                        columnWidth += 2;
                        sheet.setColumnWidth(column, columnWidth, custom);
                    }
                }
            }
            if (list == null) {
                return;
            }
            boolean hasRows = false;
            int index = 0;
            int rowCount = 0;
            int maxColumns = 0;
            while (index < list.size()) {
                Node child = (Node) list.get(index);
                String name = child.getName();
                if ("TR".equals(child.getName())) {
                    // Each row restarts at the table's first column, so colIndex2 minus
                    // startColumn afterwards is how many columns that row used.
                    this.colIndex2 = startColumn;
                    parseTableRow(child, attrIndexer.getCellAttr(styleIndex) != null
                            ? (DCellAttr) attrIndexer.getCellAttr(styleIndex).clone() : cellAttrOf(element),
                            startColumn == 0, true, updateRowStep);
                    int span = this.colIndex2 - startColumn;
                    if (span > maxColumns) {
                        maxColumns = span;
                    }
                    // rowStep is read only after parseTableRow returns, so any value set while
                    // parsing the row is the one used.
                    int step = this.rowStep;
                    this.currentRow += step;
                    rowCount += step;
                    hasRows = true;
                } else if ("TBODY".equals(name)) {
                    List rows = ((Element) child).elements();
                    if (rows != null) {
                        int size = rows.size();
                        for (int i = 0; i < size; i++) {
                            Node row = (Node) rows.get(i);
                            if ("TR".equals(row.getName())) {
                                this.colIndex2 = startColumn;
                                // TBODY rows use parseCellAttrs only for a styleIndex above 0.
                                // Index 0 and -1 fall back to the table element's own attributes,
                                // unlike direct TR rows, which test for a stored attr.
                                parseTableRow(row, styleIndex > 0
                                        ? parseCellAttrs(element, attrIndexer.getCellAttr(styleIndex)) : cellAttrOf(element),
                                        startColumn == 0, true, updateRowStep);
                                int span = this.colIndex2 - startColumn;
                                if (span > maxColumns) {
                                    maxColumns = span;
                                }
                                int step = this.rowStep;
                                this.currentRow += step;
                                rowCount += step;
                                hasRows = true;
                            }
                        }
                    }
                }
                index++;
            }
            if (nested && hasRows) {
                // This rewinds to the nested table's top row so the outer row keeps filling beside
                // it. For example, a nested table starting at row 5 with 3 rows leaves currentRow
                // at 5 again.
                int topRow = this.currentRow -= rowCount;
                // Each column left of the nested table is merged down over the nested table's
                // height. This starts from the end column already recorded for this row, or else
                // from 0.
                if (startColumn > 0 && rowCount > 0) {
                    Hashtable<Integer, Integer> columnEnds = colSpanLimits;
                    int column;
                    if (columnEnds != null && columnEnds.get(topRow) != null) {
                        column = colSpanLimits.get(this.currentRow).intValue();
                    } else {
                        column = 0;
                    }
                    for (; column < startColumn; column++) {
                        mergeRegion(this.currentRow, column, rowCount, 1);
                    }
                }
                if (colSpanLimits == null) {
                    colSpanLimits = new Hashtable<>();
                }
                // Per top row the largest end column is kept. A table at column 2 that is 3
                // columns wide records 5, unless a wider one already stored more.
                int endColumn = startColumn + maxColumns;
                if (colSpanLimits.get(this.currentRow) == null) {
                    colSpanLimits.put(this.currentRow, endColumn);
                } else if (endColumn > colSpanLimits.get(this.currentRow).intValue()) {
                    colSpanLimits.put(this.currentRow, endColumn);
                }
                if (colSpanMap == null) {
                    colSpanMap = new Hashtable<>();
                }
                // Keyed by call ordinal, this holds the row just past the tallest table seen
                // there. A top row of 5 with 3 rows gives 8.
                if (colSpanMap.get(cellCounter) == null || this.currentRow + rowCount > colSpanMap.get(cellCounter).intValue()) {
                    colSpanMap.put(cellCounter, this.currentRow + rowCount);
                }
                if (rowSpanMap == null) {
                    rowSpanMap = new Hashtable<>();
                }
                if (rowSpanMap.get(this.currentRow) == null || rowCount > rowSpanMap.get(this.currentRow).intValue()) {
                    rowSpanMap.put(this.currentRow, rowCount);
                }
                if (tableColumnCounts == null) {
                    tableColumnCounts = new Hashtable<>();
                }
                // Only counts above 1 are stored, and a stored count only grows. A single-column
                // nested table leaves no entry, so the empty-cell path moves by one.
                if (tableColumnCounts.get(Integer.valueOf(cellCounter)) == null
                        ? maxColumns > 1 : maxColumns > tableColumnCounts.get(Integer.valueOf(cellCounter)).intValue()) {
                    tableColumnCounts.put(cellCounter, maxColumns);
                }
                // The outer row then advances by the tallest nested table starting on this row,
                // not by one.
                if (updateRowStep) {
                    this.rowStep = rowSpanMap.get(this.currentRow).intValue();
                }
            }
        }
        // Every call that gets past the first returns bumps this counter, empty nested cells
        // included, and the maps keyed by it depend on the same sequence of calls each time tables
        // are read. The returns for a non-element node, or a non-nested table with no content,
        // skip it.
        cellCounter++;
    }

    private void applyRightBorder(DCellAttr attr, AttributeSet set) {
        Object width = set.getAttribute("border-right-width");
        Object style = set.getAttribute("border-right-style");
        Object color = set.getAttribute("border-right-color");
        if (width != null || style != null || color != null) {
            float lineWidth = width != null ? parseBorderWidth(width.toString()) : 0.5F;
            setBorderSide(2, attr, style != null ? parseBorderStyle(style.toString()) : 0, lineWidth,
                    color != null ? parseCssColor(color.toString()) : null);
        }
    }

    private void readWorksheets(Node node, int existingCount) throws Exception {
        // cancelled is checked only on entry, not between worksheets.
        if (node.getNodeType() == 1 && !cancelled) {
            List list = ((Element) node).content(false);
            if (list == null) {
                return;
            }
            Vector<Worksheet> sheetVector = book.getSheetVector();
            int size = list.size();
            int reused = 0;
            while (--size >= 0) {
                Node child = (Node) list.get(size);
                if (!"ExcelWorksheet".equalsIgnoreCase(child.getName())) {
                    continue;
                }
                // reuse the sheets that already exist, from the last one backwards
                if (reused < existingCount) {
                    reused++;
                    // With existingCount 2 and three ExcelWorksheet entries, the last goes to
                    // sheet 1, the middle to sheet 0 and the first to a new sheet. A null slot is
                    // skipped but still uses up one reuse.
                    if ((sheet = (Sheet) sheetVector.elementAt(existingCount - reused)) == null) {
                        continue;
                    }
                } else {
                    sheet = (Sheet) book.addSheetForFC();
                }
                DoorsSheet sheetAux = sheet.getAuxSheet();
                // This runs before the element checks, so a reused or added sheet gets its format
                // array even when its entry has no content.
                buildFormatArray(sheetAux);
                if (child.getNodeType() != 1) {
                    continue;
                }
                List children = ((Element) child).content(false);
                if (children == null) {
                    continue;
                }
                int childCount = children.size();
                IntList conditions = null;
                IntList validations = null;
                for (int i = 0; i < childCount; i++) {
                    Node option = (Node) children.get(i);
                    String name = option.getName();
                    if ("Name".equalsIgnoreCase(name)) {
                        String text = option.getText();
                        sheetAux.setCellObjectForFC(201, 2, text);
                        sheet.setName(text);
                    } else if ("WorksheetType".equalsIgnoreCase(name)) {
                        setSheetType(option.getText(), sheetAux);
                    } else if ("WorksheetOptions".equalsIgnoreCase(name)) {
                        loadSheetView(option, sheet);
                    } else if ("PageBreaks".equalsIgnoreCase(name)) {
                        readPageBreaks(option, auxSheet);
                    } else if ("ConditionalFormatting".equalsIgnoreCase(name)) {
                        if (conditions == null) {
                            conditions = new IntList();
                        }
                        applyRangeConditions(option, conditions);
                    } else if ("DataValidation".equalsIgnoreCase(name)) {
                        if (validations == null) {
                            validations = new IntList();
                        }
                        applyDataValidation(option, validations);
                    }
                }
                // These are collected per sheet and stored once into that sheet's aux data after
                // all its options are read; empty lists store nothing.
                if (conditions != null && conditions.size() > 0) {
                    sheetAux.setCellObjectForFC(210, 7, conditions.toArray());
                    conditions.clear();
                }
                if (validations != null && validations.size() > 0) {
                    sheetAux.setCellObjectForFC(210, 10, validations.toArray());
                    validations.clear();
                }
            }
        }
    }

    private void applyOrientation(DCellAttr attr, Object value) {
        if (value == null) {
            return;
        }
        // Only "vertical", in any case, sets orientation; anything else leaves the attr as it was.
        if ("vertical".equalsIgnoreCase(value.toString())) {
            attr.setOrientation(true);
        }
    }

    private void applyTopBorder(DCellAttr attr, AttributeSet set) {
        Object width = set.getAttribute("border-top-width");
        Object style = set.getAttribute("border-top-style");
        Object color = set.getAttribute("border-top-color");
        if (width != null || style != null || color != null) {
            float lineWidth = width != null ? parseBorderWidth(width.toString()) : 0.5F;
            setBorderSide(3, attr, style != null ? parseBorderStyle(style.toString()) : 0, lineWidth,
                    color != null ? parseCssColor(color.toString()) : null);
        }
    }
}

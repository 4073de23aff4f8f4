package emo.fc.html;

import app.editor.ShapeObject;
import emo.commonkit.CellFactory;
import emo.commonkit.image.ImageKit;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.biff.HeaderFooterBuilder;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.plugins.shape.SSShapeObjectManager;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.sax.IProcessor;

/**
 * Builds worksheet content from parsed HTML. Top-level text and h1 to h4 headings each fill column
 * 0 of one row. Tables, divs and images take their own paths.
 */
public class HtmlImporter implements IProcessor, HtmlCellHandler {

    private Hashtable<Integer, CellModel> cellStyles2;
    private float defaultWidth;
    private int currentRow;
    private boolean inTable;
    private boolean hasFormulas;
    private boolean cancelled;
    private boolean formatFlag;

    private IntList cellAttrSet;
    private IntList hiddenRangeSet;
    private int rowObjectId;

    private DoorsSheet cellTarget;
    private DoorsSheet auxSheet;

    private Worksheet sheet;
    private Vector<Worksheet> sheets;
    private SharedAttrLib bookAttrRange;
    private SpreadsheetBook book;
    private CellAttrSource attrIndexer;
    private ImportContext context;
    private String baseUrl;
    private int sheetCount;

    private String[][] cellGrid;
    private ShapeObject[][] cellObjects;

    private IntList cellProperties;
    private boolean hasFormat = false;

    /**
     * Walks the element's children in order. Only non-nested text and non-empty headings advance
     * currentRow and record the row in cellAttrSet. Tables, divs, images and other tags leave the
     * row counter unchanged in this loop.
     */
    public void parseElement(Element element, boolean ignoreWhitespace, boolean nested) throws Exception {
        List list = element.content(false);
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            String tagName = node.getName();
            // Type 3 is the DOM text-node type. Its style comes from the enclosing element, not
            // from the node.
            if (node.getNodeType() == 3) {
                String text = node.getStringValue();
                if (text == null || text.length() <= 0) {
                    continue;
                }
                DCellAttr attr = cellAttrOf(element);
                int attrIdx = attrIndexer.getAttrIndex2(attr);
                CellModel cell = CellFactory.createCell(sheet.parse(text, 0, 0), attrIdx);
                sheet.setCellForRead(currentRow, 0, cell);
                // nested text stays on the row of its container
                if (nested) {
                    continue;
                }
            } else if ("h1".equalsIgnoreCase(tagName) ||
                    "h2".equalsIgnoreCase(tagName) ||
                    "h3".equalsIgnoreCase(tagName) ||
                    "h4".equalsIgnoreCase(tagName)) {
                String text = node.getStringValue();
                // Class and tag are joined into one lowercased selector, e.g. class "Title" with
                // h2 gives "title h2". With no class, the lookup gets null.
                String classAttr = element.attributeValue("class", true);
                if (classAttr != null) {
                    classAttr = (classAttr + " " + tagName).toLowerCase();
                }
                DCellAttr baseAttr = (DCellAttr) getStyleAttr(classAttr).clone();
                // Empty headings are skipped before any row is used, so they leave no blank row.
                if (text == null || text.length() <= 0) {
                    continue;
                }
                DCellAttr attr = applyElementAttr(element, baseAttr);
                attr.setBold(true);
                // headings are centered unless the style says otherwise
                if (!attr.hasHorAlign) {
                    attr.hasHorAlign = true;
                    attr.horAlign = 2;
                }
                int attrIdx = attrIndexer.getAttrIndex2(attr);
                CellModel cell = CellFactory.createCell(sheet.parse(text, 0, 0), attrIdx);
                sheet.setCellForRead(currentRow, 0, cell);
            } else if ("table".equalsIgnoreCase(tagName)) {
                // Styles cascade through four selectors, each merged over the previous result.
                // Class "Grid" yields "Grid", then "grid table", "grid table td", and finally
                // "grid table td div". Only that last attribute is passed on. The first lookup
                // keeps the class's original case.
                String classAttr = element.attributeValue("class", true);
                if (classAttr != null) {
                    DCellAttr classStyle = (DCellAttr) getStyleAttr(classAttr).clone();
                    classAttr = (classAttr + " table").toLowerCase();
                    DCellAttr tableStyle = (DCellAttr) mergeStyleAttr(classAttr, classStyle).clone();
                    classAttr = (classAttr + " td").toLowerCase();
                    DCellAttr cellStyle = (DCellAttr) mergeStyleAttr(classAttr, tableStyle).clone();
                    classAttr = (classAttr + " div").toLowerCase();
                    DCellAttr divStyle = (DCellAttr) mergeStyleAttr(classAttr, cellStyle).clone();
                    int attrIdx = attrIndexer.getAttrIndex2(divStyle);
                    parseTable((Element) node, attrIdx, ignoreWhitespace, nested);
                    continue;
                }
                parsePlainTable((Element) node);
                continue;
            } else if ("DIV".equalsIgnoreCase(tagName)) {
                Element child = (Element) node;
                String sVal = child.attributeValue("STYLE", true);
                String cVal = child.attributeValue("class", true);
                // A div with neither style nor class is read as plain cell content. Otherwise it
                // recurses with nested set, so its text stays on the current row.
                if (sVal == null && cVal == null) {
                    parseCellContent(child);
                    continue;
                }
                parseElement(child, ignoreWhitespace, true);
                continue;
            } else {
                if ("img".equalsIgnoreCase(tagName)) {
                    String src = ((Element) node).attributeValue("src", true);
                    try {
                        src = HtmlUtils.resolveUrl(baseUrl, src, context.httpSession).getPath();
                    } catch (Exception e) {
                        // keep the source as written when it cannot be resolved
                    }
                    String formatted = ImageKit.getFormatPath(src);
                    Picture pic = new Picture(formatted, auxSheet);
                    // The picture is anchored at row 0, column 0 with zero offsets. It is sized to
                    // its basic width and height.
                    ShapeObject solid = new SolidObject(auxSheet, pic, 75, null, null);
                    solid.setFCReadFlag(true);
                    solid.setStartRow(0);
                    solid.setStartColumn(0);
                    solid.setStartCellHorScale(0.0F);
                    solid.setStartCellVerScale(0.0F);
                    solid.setSize(pic.getBasicWidth(), pic.getBasicHeight());
                    ((SSShapeObjectManager) sheet.getShapeModel()).addObjectWithEdit(solid, false);
                }
                continue;
            }
            cellAttrSet.add(currentRow);
            currentRow++;
        }
    }

    public void parseNode(Node node, boolean ignoreWhitespace) throws Exception {
        this.parseNode(node, null, ignoreWhitespace);
    }

    public void finishImport() {
        // Column widths are set before the cancel check, so a cancelled import still gets them.
        int totalColumns = sheet.getMaxCellDataColumn();
        int colWidth;
        if (defaultWidth > 0.0F) {
            // Integer truncation: a total of 1000 over 3 columns gives 333 each. With no data
            // columns, the loop below never runs.
            colWidth = (int)(defaultWidth / totalColumns);
        } else {
            colWidth = 288;
        }
        for (int col = 0; col < totalColumns; col++) {
            // Columns that already have a header keep their width.
            if (sheet.getColumnHeader(col) == null) {
                sheet.setColumnWidth(col, colWidth, false);
            }
        }
        // Cancelling recovers the book and notifies the listener. It returns before hidden ranges,
        // header/footer building and sheet selection.
        if (cancelled) {
            book.getParent().setState(0x40000000);
            book.recoverSSData();
            context.listener.onCancel(book);
            return;
        }

        if (hiddenRangeSet.size() > 0) {
            cellTarget.setCellObjectForFC(rowObjectId, 6, hiddenRangeSet.toArray());
        }

        if (inTable) {
            HeaderFooterBuilder builder = new HeaderFooterBuilder(book);
            builder.build(cellGrid, cellObjects, null);
            builder.release();
        }

        SpreadsheetBook localBook = book;
        if (localBook != null) {
            DoorsSheet sheetSource = localBook.getDoorsSheet(0);
            Object res = sheetSource.getCellObjectForFC(rowObjectId, 0);
            // Slot 0 holds a 1-based sheet number, hence value - 1.
            int value = (Integer) res;
            Vector<Worksheet> vec = sheets;
            Worksheet ws = vec.elementAt(value - 1);
            DoorsSheet aux = ws.getAuxSheet();
            Object chart = aux.getCellObjectForFC(201, 4);
            Integer intObj = (Integer) chart;

            int flag = (intObj == null) ? 0 : intObj.intValue();

            // the active sheet must not be of kind 4 or 8; pick the first one that is not
            if (flag == 4 || flag == 8) {
                int count = sheets.size();
                for (int i = 0; i < count; i++) {
                    Object o2 = sheets.elementAt(i).getAuxSheet().getCellObjectForFC(201, 4);
                    flag = (o2 == null) ? 0 : Integer.valueOf((int) o2);
                    if (flag != 4 && flag != 8) {
                        // Slot 0 stores the 1-based number and slot 6 the 0-based index. If every
                        // sheet is of kind 4 or 8, nothing changes.
                        sheetSource.setCellObjectForFC(rowObjectId, 0, i + 1);
                        sheetSource.setCellObjectForFC(rowObjectId, 6, new int[]{i});
                        break;
                    }
                }
            }

            // Without formatting, the book gets a default attribute with wrapping turned on.
            if (!formatFlag) {
                DCellAttr bookAttr = new DCellAttr();
                bookAttr.hasEnName = true;
                bookAttr.hasSize = true;
                bookAttr.hasComplexTextName = true;
                applyDefaultFont(bookAttr);
                bookAttr.setWrap = true;
                bookAttr.isWrap = true;
                book.setBookAttr(bookAttr);
            }

            if (hasFormulas) {
                book.setRefresh(true);
            }

            book.getMainSave().setSaveFlag(1);
            book.recoverSSData(this);
            noOp(sheetCount);
        }
    }

}

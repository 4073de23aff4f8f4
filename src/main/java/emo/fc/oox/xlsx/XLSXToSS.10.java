package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import app.formula.parser.FormulaParser2;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonkit.CellFactory;
import emo.commonobj.DCellAttr;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.html.HtmlCellHandler;
import emo.fc.biff.CellRecordReader;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.frame.shape.FcShapeLayout;
import emo.fc.export.ValueParser;
import emo.ss.model.data.Name;
import emo.spreadsheet.Cell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.EditDispatcher;
import emo.ss1.data.Formula;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Document;
import org.dom4j.DocumentException;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.io.ESAXReader;

/**
 * <p>Title: XLSXToSS</p>
 * <p>Description: handle the stream of file and tranfer to doorssheet</p>
 */
public class XLSXToSS implements HtmlCellHandler, BuildPolicy {

    /**
     * Bit flags: 0x1 landscape, 0x8 over-then-down, 0x200 grid lines, 0x400 headings, 0x80000
     * black and white, and 0x04 gates the second scale write.
     */
    private int properties;

    private Sheet sheet;

    private WorkBook workBook; //book-level data space

    private CellRecordReader cellData;

    private DoorsSheet iSheet; //data space of current sheet

    private DoorsSheet printSys; //print-setting data space of current sheet

    private DoorsSheet bookISheet; // data space

    private double virTopMargin;

    private double virBottomMargin;

    private CellReference address;

    private EditDispatcher libSet; // attr set for filter

    private Vector<String> pathVec; //record all file path

    public Vector<Name> nameVec;

    private int count;

    private int[] startAt;//start auto page number of sheet

    private int sheetNum;

    private Vector<String> refBookNames; // referenced book file name

    private int refRow; // reference book management index, which indicates the data is from reference book instead of current book
    private ImportContext ooxReader;

    private String fileName; // the name of current file
    private int reportIndex;

    private IntList cacheIdVec; // pivot cache id list
    private Vector<String> cacheDefPathVec; // pivot cache definition path list

    private DoorsSheet refISheet;
    private int sheetIndex;

    private void readExternalLink(Element linkElement, String relationshipId) {
        Boolean hasInnerSheet = false;
        try {
            Element externalBookElement = linkElement.element("externalBook");
            //Judge whether the type is 'externalLink' or 'oleLink' ?
            Element names = null;
            Element DataSet = null;
            if (externalBookElement != null) {
                names = externalBookElement.element("sheetNames");
                DataSet = externalBookElement.element("sheetDataSet");
            }
            String path = null;
            Relationships relationships = ooxReader.getRelationships(relationshipId);
            if (relationships != null && relationships.hasRelationships()) {
                if (externalBookElement == null) {
                    linkElement = linkElement.element("oleLink");
                    if (linkElement != null) {
                        String rId = linkElement.attributeValue("id");
                        path = relationships.getTargetById(rId);
                    }
                } else {
                    String rId = externalBookElement.attributeValue("id");
                    path = relationships.getTargetById(rId);
                }
            }
            if (path == null) {
                return;
            }
            if (pathVec == null) {
                pathVec = new Vector<String>();
            }
            String realName = null;
            String bookName = null;

            // "%20" is decoded before splitting, so the separator searches below see the real
            // path.
            path = path.replaceAll("%20", " ");

            if (path.startsWith("file:///")) {
                String tmp = path.substring(8);
                int p = tmp.lastIndexOf("\\");
                if (p == -1) {
                    p = tmp.lastIndexOf(File.separator);
                }
                p++;
                path = tmp.substring(0, p);
                realName = tmp.substring(p);
                bookName = path + "[" + realName + "]";
                pathVec.addElement(path + realName);
            } else if (path.indexOf(".") != -1) {
                if (path.startsWith("/")) {
                    // A target starting with "/" takes its drive from the current file. For
                    // example, fileName "D:\a\b.xlsx" and "/x/Book.xlsx" give path "D:/x/" and
                    // realName "Book.xlsx". A UNC fileName "\\srv\share\b.xlsx" instead gives
                    // "\\srv/x/".
                    realName = path.substring(path.lastIndexOf("/") + 1);
                    path = path.substring(0, path.lastIndexOf("/") + 1);
                    if (fileName.indexOf(":") != -1) {
                        String str = fileName;
                        str = str.substring(0, str.indexOf(":") + 1);
                        path = str + path;
                    } else if (fileName.startsWith("\\\\")) {
                        String str = fileName;
                        int p = str.substring(2).indexOf("\\");
                        str = str.substring(2, p + 2);
                        path = "\\\\" + str + path;
                    }
                    bookName = path + "[" + realName + "]";
                    pathVec.addElement(path + realName);
                } else {
                    realName = path;
                    // A bare file name resolves against the current file's directory. If fileName
                    // has no separator, lastIndexOf gives -1 and the path becomes "".
                    path = fileName.substring(0, fileName.lastIndexOf(File.separator) + 1);
                    pathVec.addElement(path + realName);
                    bookName = path + "[" + realName + "]";

                }
            } else {
                realName = path;
                path = "";
                pathVec.addElement(realName);
                bookName = "[" + realName + "]";
            }
            if (refBookNames == null) {
                refBookNames = new Vector<String>();
            }
            refBookNames.addElement(bookName);

            // The reference sheet is fetched once on the first link, and book rows start at 4.
            // This method never writes rows 0 to 3.
            if (refISheet == null) {
                refISheet = workBook.getExternDataManagerFC().getRefSheet();
                refRow = 4;
            }
            // Each book row holds: column 0 the directory, 1 the file name, 2 the 1-based position
            // of the book in refBookNames, 3 the sheet names, 4 the row count, 5 the inner-sheet
            // flag.
            refISheet.setCellObjectForFC(refRow, 0, path);
            refISheet.setCellObjectForFC(refRow, 1, realName);
            refISheet.setCellObjectForFC(refRow, 2, refBookNames.size());
            // read sheet names
            if (names != null) {
                List list = names.elements();
                if (list != null) {
                    // The array is sized to all child nodes, so a slot whose child is not a
                    // sheetName element stays null and indexes keep matching the children.
                    String[] sheetNames = new String[list.size()];
                    for (int i = 0, size = list.size(); i < size; i++) {
                        Node node = (Node) list.get(i);
                        if (Element.ELEMENT_NODE == node.getNodeType()) {
                            Element e = (Element) node;
                            if ("sheetName".equalsIgnoreCase(e.getName())) {
                                sheetNames[i] = e.attributeValue("val");
                            }
                        }
                    }
                    refISheet.setCellObjectForFC(refRow, 3, sheetNames);
                }
            } else {
                refISheet.setCellObjectForFC(refRow, 3, new String[]{});
            }

            // read cell data
            if (DataSet != null) {
                List list = DataSet.elements();
                if (list == null) {
                    return;
                }
                // cRef keeps this book's header row while refRow moves past it. Column 4 then
                // holds refRow - cRef, the rows this book occupies including the header, so it is
                // at least 1.
                int cRef = refRow;
                refRow++;
                count = 0;
                for (int i = 0, size = list.size(); i < size; i++) {
                    Node aNode = (Node) list.get(i);

                    if (aNode.getNodeType() != Element.ELEMENT_NODE) continue;

                    Element e = (Element) aNode;
                    if (!"sheetData".equalsIgnoreCase(e.getName())) continue;
                    readREFSheetData(e, cRef);
                }
                refISheet.setCellObjectForFC(cRef, 4, refRow - cRef);
                refISheet.setCellObjectForFC(cRef, 5, hasInnerSheet);
            } else {
                refISheet.setCellObjectForFC(refRow, 4, 1);
                refISheet.setCellObjectForFC(refRow, 5, hasInnerSheet);
            }
        } catch (Exception e) {
            // Any failure abandons only this link. Entries already added to pathVec, refBookNames
            // and refISheet remain.
            FcShapeLayout.logException(e);
        }
    }

    private void readHeader(Element element, Relationships rel) throws Exception {
        String id = element.attributeValue("id");
        if (id == null || id.length() == 0) {
            return;
        }
        if (rel == null || !rel.hasRelationships()) {
            return;
        }
        String path = rel.getTargetById(id);
        if (path == null) {
            return;
        }
        // Everything up to the first "/" is replaced by "xl/revisions/". For example,
        // "revisions/revisionLog1.xml" becomes "xl/revisions/revisionLog1.xml", and a target
        // without "/" is kept whole.
        path = "xl/revisions/" + path.substring(path.indexOf("/") + 1);

        Element root = null;
        try {
            InputStream is = ooxReader.getInputStream(path);

            // Streams reporting 5 MB or more are not parsed, and read errors are swallowed. Either
            // way root stays null and the header adds nothing.
            if (is.available() < 5 * 1024 * 1024) {
                Document document = new ESAXReader().read(is);
                root = document.getRootElement();
            }
        } catch (Exception ex) {
            //do nothing
        }

        if (root == null) {
            return;
        }
        List<?> list = root.elements();
        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {

                Node node = (Node) list.get(i);
                if (node.getNodeType() == Element.ELEMENT_NODE) {
                    Element e = (Element) node;
                    String name = e.getName();
                    if ("rcc".equalsIgnoreCase(name)) {
                        // The header element, not the revision root, is passed along with each rcc
                        // or rm child.
                        readRevisionLog(element, e);
                    } else if ("rm".equalsIgnoreCase(name)) {
                        readRangeMove(element, e);
                    }
                }
            }
        }
    }

    /**
     * Read the hyper-link data in the sheet.
     */
    private void readHyperLinks(Element element, Relationships relation) {
        if (element == null) return;
        List list = element.elements();
        if (list == null) return;

        for (int i = 0, size = list.size(); i < size; i++) {
            // An interrupted thread aborts the whole read through this exception rather than
            // skipping a link.
            if (Thread.currentThread().isInterrupted()) {
                throw new RuntimeException("BreakSAXRead");
            }
            Node node = (Node) list.get(i);
            if (Element.ELEMENT_NODE == node.getNodeType()) {
                Element e = (Element) node;
                if ("hyperlink".equalsIgnoreCase(e.getName())) {
                    //1 get the address
                    String addrStr = e.attributeValue("ref");
                    if (addrStr == null) continue;
                    address = parseAddress(addrStr);
                    if (address == null) continue;

                    int stRow = address.startRow;
                    int endRow = address.endRow;
                    int stCol = address.startColumn;
                    int endCol = address.endColumn;
                    if (endRow == -1) {
                        endRow = stRow;
                    }
                    if (endCol == -1) {
                        endCol = stCol;
                    }

                    //3 get hyper-link type and context
                    byte type = 1;
                    String text = null;
                    String sheetName = e.attributeValue("location");
                    if (sheetName == null) {
                        String rid = e.attributeValue("id");
                        text = null;
                        if (relation != null) {
                            text = relation.getTargetById(rid);
                        }
                        if (text != null && text.indexOf("mailto:") >= 0) {
                            sheetName = text;
                            type = 3;
                        } else {
                            type = 0;
                            if (text != null) {
                                int len = "file:///".length();
                                int position = text.indexOf("file:///");
                                if (position >= 0) {
                                    text = text.substring(position + len);
                                }
                            }
                            sheetName = text;
                        }

                        if (sheetName != null) {
                            int pos = sheetName.indexOf("%20");
                            // Only "%20" after the first character triggers decoding, so a target
                            // beginning with "%20" is left as is.
                            if (pos > 0) {
                                sheetName = sheetName.replaceAll("%20", " ");
                            }
                        }
                    }

                    HyperLink hlink = new HyperLink();
                    hlink.setSheet(iSheet);
                    hlink.setHyperlink(type, sheetName);

                    //tool tip
                    String toolTip = e.attributeValue("tooltip");
                    if (toolTip != null) {
                        hlink.setTipText(toolTip);
                    }
                    hlink.setHyperlinkType(0);
                    if (type == 1 && iSheet != null) {
                        // The hyperlink to a range or a storage cell.
                        int pos = sheetName.indexOf("!");
                        // It is refer to a cell or range in current sheet.
                        if (pos > 0) {
                            sheetName = sheetName.substring(pos + 1);
                        }
                        // It is refer to a range conversely to a cell.
                        if (sheetName != null) {
                            byte nodeType = 0;
                            // Defined names live in row 21 of bookISheet, so readNames must run
                            // before this to tell names from cell references. A match sets SS type
                            // 1, otherwise it stays 0.
                            for (int j = bookISheet.getRowLength(21) - 1; j >= 0; j--) {
                                Name aName = (Name) bookISheet.getCellObjectForFC(21, j);
                                if (aName != null && sheetName.equalsIgnoreCase(aName.getRangeName())) {
                                    nodeType = 1;
                                    break;
                                }
                            }
                            hlink.setSSType(nodeType);
                            hlink.setIsEditable(true);
                        }
                    }

                    //4 set hyper-link
                    if (stCol < 0 || endCol < 0 || stRow < 0 || endRow < 0) continue;

                    // Rows are clamped to the reader's maximum, but columns are not.
                    if (endRow > cellData.getMaxRow()) {
                        endRow = cellData.getMaxRow();
                    }

                    // The hyperlink goes to the next free slot of row 30, and every cell in the
                    // range gets attribute 32715 pointing at that slot.
                    int lIndex = iSheet.getRowLength(30);
                    iSheet.setCellObjectForFC(30, lIndex, hlink);
                    for (int r = endRow; r >= stRow; r--) {
                        for (int c = endCol; c >= stCol; c--) {
                            cellData.setCellAttr(r, c, 32715, lIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Read the merge cell data in the sheet.
     */
    private void readMergeCells(Element element) {
        if (element == null) return;
        List mergeCells = element.elements();
        if (mergeCells == null) return;

        // attribute for merge cell
        DCellAttr attr = new DCellAttr();
        // One merge attribute, index, map and cell template are shared by every merged range in
        // this call.
        attr.isMerge = attr.setMerge = true;
        int mIndex = libSet.addAttr(attr);

        IntObjectMap locs = new IntObjectMap(10);// used to save the merged cells
        Cell dCell = (Cell) CellFactory.createCell(null, mIndex);
        int stRow, endRow, stColumn, endColumn;
        Hashtable<DCellAttr, Integer> cacheMap = new Hashtable<DCellAttr, Integer>();
        // 1 read the merged address content
        Vector result = new Vector();
        for (int i = 0, size = mergeCells.size(); i < size; i++) {
            Node aNode = (Node) mergeCells.get(i);
            if (aNode.getNodeType() != Element.ELEMENT_NODE) continue;
            Element e = (Element) aNode;
            if (!"mergeCell".equalsIgnoreCase(e.getName())) continue;

            String addr = e.attributeValue("ref");
            if (addr == null) continue;
            address = parseAddress(addr);

            if (address == null) continue;

            stRow = address.startRow;
            endRow = address.endRow;
            if (endRow == -1) {
                endRow = stRow;
            }

            // The end is clamped first and the start is then limited to it, so the start never
            // exceeds the end, even for a reversed or oversized reference.
            endRow = Math.min(endRow, 65536);
            stRow = Math.min(stRow, endRow);
            stColumn = address.startColumn;
            endColumn = address.endColumn;
            if (endColumn == -1) {
                endColumn = stColumn;
            }

            // check whether it is legal
            endColumn = Math.min(endColumn, 16383);
            stColumn = Math.min(stColumn, endColumn);

            result.addElement(new BasicRange(stRow, stColumn, endRow, endColumn));

            // A merge covering the whole sheet is stored as sheet and column attributes on all
            // 16384 columns instead of per-cell merging.
            if (stRow == 0 && stColumn == 0 && endRow == 65535 && endColumn == 16383) {
                // the whole sheet is regard as a merged cell
                sheet.setAttrIndex(mIndex);
                for (int n = 0; n < 16384; n++) {
                    sheet.setColAttrIndex(n, mIndex, 2);
                }
            } else {
                // merge the cell
                cellData.mergeCells(stRow, stColumn, endRow, endColumn, mIndex, locs, cacheMap, dCell, workBook.getParent());
            }
        }

        if (result.size() == 0) {
            return;
        }

        BasicRange[] ranges = new BasicRange[result.size()];
        for (int i = result.size(); --i >= 0;) {
            ranges[i] = (BasicRange) result.elementAt(i);
        }
        // Ranges are kept in document order in row 201, column 17, and nothing is written when no
        // mergeCell is valid.
        iSheet.setCellObjectForFC(201, 17, ranges);
    }


    /**
     * Read the defined name data in the sheet.
     */
    private void readNames(Element element) {
        List childList = element.elements();
        if (childList == null) {
            return;
        }
        for (int i = 0, size = childList.size(); i < size; i++) {
            Node node = (Node) childList.get(i);
            if (Element.ELEMENT_NODE != node.getNodeType()) continue;

            Element e = (Element) node;
            if (!"definedName".equalsIgnoreCase(e.getName())) continue;
            // define name

            String name = e.attributeValue("name");
            if (name == null) continue;

            // A missing localSheetId gives -1, which leaves the name workbook-level.
            int sheetId = NumberUtil2.parseInt(e.attributeValue("localSheetId"), -1);
            // solver kit data
            if (name.startsWith("solver_") && e.attributeValue("hidden") != null) {
                processSolver(sheetId, name, e.getText());
                continue;
            }

            String content = e.getText();
            // obtain the fomula
            Object rObj = FormulaParser2.parse("=".concat(transformFormulaString(content)), workBook.getSheet(), 0, 0);
            if (!(rObj instanceof Formula)) continue;

            // obtain the name
            name = getName(name);
            if (name == null) continue;
            Name aName = new Name();

            aName.setNameOnly(name);
            aName.setFormula((Formula) rObj);
            String outString = e.attributeValue("comment");
            if (outString != null) {
                aName.setPS(outString);
            }

            if (sheetId >= 0) {
                aName.setSheetID(workBook.getSheetID(sheetId));
            }
            // Row 21 of bookISheet and nameVec receive the same names in the same order.
            bookISheet.setCellObjectForFC(21, bookISheet.getRowLength(21), aName);
            if (nameVec == null) {
                nameVec = new Vector<Name>();
            }
            nameVec.addElement(aName);
        }
    }

    private void readPageMargins(Element element) {
        // Missing or unparsable margins fall back to 53.85 for left and right and 70.9 for top and
        // bottom. Header and footer have no default here.
        double value = NumberUtil2.parseDouble(element.attributeValue("left"), 53.85);
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.LEFT_MARGIN, NumberUtil.toDoorsValue(value));
        value = NumberUtil2.parseDouble(element.attributeValue("right"), 53.85);
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.RIGHT_MARGIN, NumberUtil.toDoorsValue(value));
        value = NumberUtil2.parseDouble(element.attributeValue("top"), 70.9);
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.TOP_MARGIN, NumberUtil.toDoorsValue(value));
        virTopMargin = value;
        value = NumberUtil2.parseDouble(element.attributeValue("bottom"), 70.9);
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.BOTTOM_MARGIN, NumberUtil.toDoorsValue(value));
        virBottomMargin = value;

        value = NumberUtil2.toDouble(element.attributeValue("header"));
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.HEADER_MARGIN, NumberUtil.toDoorsValue(value));
        // The effective top margin is the larger of the top and header margins, unless top is 0,
        // which stays 0. For example, top 0.75 and header 0.3 give 0.75, while top 0.2 and header
        // 0.3 give 0.3. The bottom margin follows the same rule with the footer.
        virTopMargin = (virTopMargin == 0) ? 0 : Math.max(value, virTopMargin);

        value = NumberUtil2.toDouble(element.attributeValue("footer"));
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.FOOTER_MARGIN, NumberUtil.toDoorsValue(value));
        virBottomMargin = (virBottomMargin != 0) ? Math.max(value, virBottomMargin) : 0;
    }

    /**
     * Read the page setting data in the sheet.
     */
    private void readPageSetup(Element element) {
        String paperSize = element.attributeValue("paperSize");
        int size = NumberUtil2.parseInt(paperSize, (byte) 1);

        int scale = 100;
        String tem = element.attributeValue("scale");
        scale = NumberUtil2.parseInt(tem, 100);
        // A scale outside 10..400, or exactly 285, is reset to 100.
        if (scale < 10 || scale > 400 || scale == 285) {
            scale = 100;
        }

        // A paper size of 0 leaves paper size and scale unset here, though the next step can still
        // write the scale.
        if (size != 0) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PAPER_SIZE, size);
            FontMetricsUtil.applyPaperSize(size, reportIndex, printSys);
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.SCALE, scale);
        }

        if ((properties & 0x04) == 0) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.SCALE, scale);
        }

        if ("landscape".equals(element.attributeValue("orientation"))) {
            properties |= 0x1;

            // swap the page width and height
            Object pageWidth = printSys.getDoorsUnit(reportIndex, DoorsUnitUtil.PAGE_WIDTH);
            Object pageHeight = printSys.getDoorsUnit(reportIndex, DoorsUnitUtil.PAGE_HEIGHT);
            if (pageWidth == null) {
                pageWidth = (double) 595.35f;
            }
            if (pageHeight == null) {
                pageHeight = 842.0;
            }
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PAGE_HEIGHT, pageWidth);
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PAGE_WIDTH, pageHeight);
        } else {
            properties = properties & ~0x1;
        }

        //fit to page number;
        int fitToPage = NumberUtil2.parseInt(element.attributeValue("fitToWidth"), 1);
        // Only 1..32675 is kept, and 0, negative or larger values become -1. A missing attribute
        // means 1.
        fitToPage = (fitToPage > 0 && fitToPage < 32676) ? fitToPage : -1;
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.FIT_TO_WIDTH, fitToPage);
        fitToPage = NumberUtil2.parseInt(element.attributeValue("fitToHeight"), 1);
        fitToPage = (fitToPage > 0 && fitToPage < 32676) ? fitToPage : -1;
        printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.FIT_TO_HEIGHT, fitToPage);


        int firstPageNumber = NumberUtil2.parseInt(element.attributeValue("firstPageNumber"), 1);
        boolean useFirstPageNumber = ValueParser.isTrue(element.attributeValue("useFirstPageNumber"));
        if (useFirstPageNumber) {
            if (startAt == null) {
                // startAt is created with sheetNum slots, so sheetIndex must be below sheetNum.
                // Slots stay 0 unless useFirstPageNumber is true.
                startAt = new int[sheetNum];
            }
            startAt[sheetIndex] = firstPageNumber;
        }
        properties = "overThenDown".equals(element.attributeValue("pageOrder")) ? (properties | 8) : (properties & ~8);

        String temp = element.attributeValue("cellComments");
        // Values other than these leave the stored setting untouched, and so do "displayed"
        // errors.
        if ("atEnd".equals(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.CELL_COMMENTS, (byte) 1);
        } else if ("asDisplayed".equals(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.CELL_COMMENTS, (byte) 2);
        }
        temp = element.attributeValue("errors");
        if ("blank".equals(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PRINT_ERRORS, (byte) 1);
        } else if ("dash".equals(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PRINT_ERRORS, (byte) 2);
        } else if ("NA".equalsIgnoreCase(temp)) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.PRINT_ERRORS, (byte) 3);
        }

        temp = element.attributeValue("blackAndWhite");
        if (ValueParser.isTrue(temp)) {
            // This flag and the grid and heading flags are only ever set here, never cleared.
            properties |= 0x80000;
        }

    }

    /**
     * Release the collected pivot cache data.
     */
    private void readPivot() throws FileNotFoundException, DocumentException {
        // Both lists are released only when cacheIdVec has entries. Otherwise cacheDefPathVec is
        // kept.
        if (cacheIdVec != null && cacheIdVec.size() > 0) {
            if (cacheIdVec != null) {
                cacheIdVec.clear();
                cacheIdVec = null;
            }
            if (cacheDefPathVec != null) {
                cacheDefPathVec.clear();
                cacheDefPathVec = null;
            }
        }
    }

    /**
     * Read the print setting data in the sheet.
     */
    private void readPrintOptions(Element element) {
        if (ValueParser.isTrue(element.attributeValue("headings"))) {
            properties |= 0x400;
        }
        if (ValueParser.isTrue(element.attributeValue("gridLines"))) {
            properties |= 0x200;
        }
        if (ValueParser.isTrue(element.attributeValue("horizontalCentered"))) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.HORIZONTAL_CENTERED, (byte) 1);
        }
        if (ValueParser.isTrue(element.attributeValue("verticalCentered"))) {
            printSys.setDoorsUnit(reportIndex, DoorsUnitUtil.VERTICAL_CENTERED, (byte) 1);
        }
    }
}

package emo.fc.h.effect;

import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.h.animation.PptSlideImporter;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.h.animation.TableStyleParser;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.pg.model.slide.BasicSlide;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.table.model.DefaultTableAttr;
import emo.table.model.FTModel;
import emo.wp.model.WPDocument;
import app.table.model.TableAttr;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Node;

public class SlideShapeParser {
    protected HashMap<Integer, Boolean> flagMap;
    private String placeholderKey;
    private Vector<Element> fillStyles;
    private Vector<Element> bodyStyleNodes;
    private Vector<Element> deferredElements;
    private IntList sizedRows;
    private int totalRowHeight;
    private float[] scaleFactors;
    public boolean autoFit;
    private IntList rowHeightList;
    private EditDispatcher attrManager;
    private Vector<BasicRange> ranges;
    private WorkBook workBook;
    private Sheet sheet;
    private DoorsSheet auxSheet;
    protected HashMap<Integer, SolidObject> objectsById;
    public Relationships relations;
    private BasicSlide slide;
    boolean aborted = false;
    boolean loaded = false;
    boolean dirty = false;
    int depth = 1;
    int[] adjustValues = null;
    public HashMap<SolidObject, int[]> cellRanges = new HashMap<>();
    private DoorsSheet hostSheet;
    private WPDocument document;
    private ImportContext context;
    private PptSlideImporter masterMapProvider;
    private ShapeComposer styleLookup;
    private HashMap<String, SolidObject> shapesByName;
    public HashMap<SolidObject, SolidObject> groupParents;

    /**
     * Builds the table into a new FT sheet of the host workbook. It reads tblPr for style, effects
     * and fill, tblGrid for column widths, and tr for rows. The sheet, auxSheet, ranges and row
     * lists are fields, so buildRow and applyCellBorders always work on the table of the latest
     * call.
     */
    private void buildTable(Element table, SolidObject object, int frameHeight) {
        DoorsWorkbook parent = hostSheet.getParent();
        if ((workBook = (WorkBook) parent.getBook()) == null) {
            parent.setBook(workBook = new WorkBook(parent));
        }
        // Every call adds a new FT sheet, even when the workbook already existed.
        this.auxSheet = (sheet = (Sheet) workBook.addFTSheet()).getAuxSheet();
        sheet.setSaveFlag(false);
        this.auxSheet.setSaveFlag(false);
        if (attrManager == null) {
            attrManager = (EditDispatcher) workBook.getLibSet();
        }
        DCellAttr reusableAttr = new DCellAttr();
        SharedAttrLib shareAttLib = object.getShareAttLib();
        int textAttRow = object.getTextAttRow();
        // The calls nest, so the innermost runs first. Each one takes the lib index returned by
        // the one inside it: wrap on, autosize on, shrink off, then all four insets set to 1.0.
        int textAttLib = TextAttrUtil.setBottomInset(shareAttLib, textAttRow,
                TextAttrUtil.setTopInset(shareAttLib, textAttRow,
                TextAttrUtil.setRightInset(shareAttLib, textAttRow,
                TextAttrUtil.setLeftInset(shareAttLib, textAttRow,
                TextAttrUtil.setShrink(shareAttLib, textAttRow,
                TextAttrUtil.setAutoSize(shareAttLib, textAttRow,
                TextAttrUtil.setWrap(shareAttLib, textAttRow, object.getTextAttLib(), true), true), false), 1.0F), 1.0F),
                1.0F), 1.0F);
        object.setPGFreeTable(true);
        object.setTextAttLib(textAttLib);
        object.setFillAttLib(FillPaintKit.copyAttr(shareAttLib, object.getFillAttRow(), object.getFillAttLib(), false));
        object.setLineOtherLib(FillPaintKit.copyAttr(shareAttLib, object.getFillAttRow(), object.getLineOtherLib(), false));
        // Routes parsed table text into the aux sheet for this object. It stays active until it is
        // reset near the end of this method, so the two calls must stay paired.
        this.styleLookup.setTableTarget(true, this.auxSheet, object);
        this.ranges = new Vector<>();
        int sheetId = sheet.getID();
        FTModel model = new FTModel();
        model.setStartRow(0);
        model.setStartCol(0);
        model.setSheetID(sheetId);
        int cellObjectIndex = hostSheet.setCellObject(89, model);
        Vector<Element> rows = new Vector<>();
        HashMap<Integer, Integer> widthMap = new HashMap<>();
        List<Node> children = table.content();
        // styleMap stays null unless tblPr has a non-empty tableStyleId. In that case cells get no
        // style borders or style text attributes.
        TableStyleParser styleMap = null;
        if (children != null) {
            int childCount = children.size();
            for (int i = 0; i < childCount; i++) {
                Node childNode = children.get(i);
                if (childNode == null || childNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) childNode;
                    String name = child.getName();
                    if ("tblPr".equalsIgnoreCase(name)) {
                        Node styleIdNode = HtmlUtils.findChildNode(child, "tableStyleId");
                        if (styleIdNode != null) {
                            String styleId = styleIdNode.getText();
                            if (HtmlUtils.hasText(styleId)) {
                                // bandRow, bandCol, lastCol, firstCol, lastRow, firstRow, rtl
                                boolean[] options = new boolean[7];
                                String bandRow = child.attributeValue("bandRow");
                                // Each option is set only for "1" or "true" in any case. A missing
                                // attribute leaves it false.
                                if ("1".equalsIgnoreCase(bandRow) || "true".equalsIgnoreCase(bandRow)) {
                                    options[0] = true;
                                }
                                String bandCol = child.attributeValue("bandCol");
                                if ("1".equalsIgnoreCase(bandCol) || "true".equalsIgnoreCase(bandCol)) {
                                    options[1] = true;
                                }
                                String lastCol = child.attributeValue("lastCol");
                                if ("1".equalsIgnoreCase(lastCol) || "true".equalsIgnoreCase(lastCol)) {
                                    options[2] = true;
                                }
                                String firstCol = child.attributeValue("firstCol");
                                if ("1".equalsIgnoreCase(firstCol) || "true".equalsIgnoreCase(firstCol)) {
                                    options[3] = true;
                                }
                                String lastRow = child.attributeValue("lastRow");
                                if ("1".equalsIgnoreCase(lastRow) || "true".equalsIgnoreCase(lastRow)) {
                                    options[4] = true;
                                }
                                String firstRow = child.attributeValue("firstRow");
                                if ("1".equalsIgnoreCase(firstRow) || "true".equalsIgnoreCase(firstRow)) {
                                    options[5] = true;
                                }
                                String rtl = child.attributeValue("rtl");
                                if ("1".equalsIgnoreCase(rtl) || "true".equalsIgnoreCase(rtl)) {
                                    options[6] = true;
                                }
                                styleMap = this.masterMapProvider.findTableStyle(styleId, options);
                            }
                        }
                        // The direct fill below is set on the object after the table style and
                        // effects, so it is the fill lib left on the object.
                        Element styleElement;
                        if (styleMap != null && (styleElement = styleMap.getStyleElement()) != null) {
                            PresetPatternMapper.applyTableStyle(this.context, object, styleElement,
                                    this.fillStyles, this.bodyStyleNodes, this.deferredElements);
                        }
                        Node effectList = HtmlUtils.findChildNode(child, "effectLst");
                        if (effectList != null) {
                            this.context.getEffectParser().applyEffect(object, (Element) effectList);
                        }
                        List<Node> props = child.content();
                        if (props != null) {
                            int propCount = props.size();
                            for (int j = 0; j < propCount; j++) {
                                Node prop = props.get(j);
                                if (prop == null || prop.getNodeType() == Node.ELEMENT_NODE) {
                                    String propName = prop.getName();
                                    if (propName != null && propName.endsWith("Fill")) {
                                        if (!"gradFill".equalsIgnoreCase(propName) && !"blipFill".equalsIgnoreCase(propName)) {
                                            "pattFill".equalsIgnoreCase(propName);
                                        }
                                        object.setFillAttLib(PresetPatternMapper.parseFill(object.getShareAttLib(),
                                                object.getFillAttRow(), object.getFillAttLib(), this.context,
                                                (Element) prop, this.relations, null, null, -1));
                                        // Only the first child whose name ends in Fill is used.
                                        break;
                                    }
                                }
                            }
                        }
                    } else if ("tblGrid".equalsIgnoreCase(name)) {
                        List<Node> gridCols = child.content();
                        int gridColCount = gridCols.size();
                        for (int j = 0; j < gridColCount; j++) {
                            Node gridCol = gridCols.get(j);
                            if (gridCol != null && gridCol.getNodeType() == Node.ELEMENT_NODE
                                    && "gridCol".equalsIgnoreCase(gridCol.getName())) {
                                int width = NumberUtil2.toInt(((Element) gridCol).attributeValue("w"));
                                // EMU to thousandths of a point
                                sheet.setColExtAttrIndex(j, 16263, (int) (width * 1000.0F / 12700.0F));
                                // Raw EMU widths are kept so buildRow can add up the widths of
                                // spanned columns.
                                widthMap.put(j, width);
                            }
                        }
                    } else if ("tr".equalsIgnoreCase(name)) {
                        rows.add(child);
                    }
                }
            }
        }
        // Indices 1 to 6 are the same border slots applyCellBorders uses for left, right, top,
        // bottom and the two diagonals.
        reusableAttr.setBorderLineType(1, -2);
        reusableAttr.setBorderLineType(2, -2);
        reusableAttr.setBorderLineType(3, -2);
        reusableAttr.setBorderLineType(4, -2);
        reusableAttr.setBorderLineType(5, -2);
        reusableAttr.setBorderLineType(6, -2);
        sheet.setAttrIndex(this.attrManager.getAttrIndex2(reusableAttr));
        this.auxSheet.setDoorsUnit(203, 18, 0);
        this.auxSheet.setDoorsUnit(203, 19, Theme.BORDER_COLOR.getRGB());
        this.auxSheet.setDoorsUnit(203, 20, 0.5F);
        this.auxSheet.setDoorsUnit(203, 21, 0);
        this.auxSheet.setDoorsUnit(203, 22, Theme.BORDER_COLOR.getRGB());
        this.auxSheet.setDoorsUnit(203, 23, 0.5F);
        int rowCount = rows.size();
        List<Node> firstRowCells;
        // the column count is taken from the cells of the first row
        int colCount = 0;
        // Only the first row sets colCount. A later row with more TC cells still writes them, but
        // they fall outside the model's column range.
        if (rowCount > 0 && (firstRowCells = rows.get(0).content()) != null) {
            int cellCount = firstRowCells.size();
            for (int i = 0; i < cellCount; i++) {
                Node cellNode = firstRowCells.get(i);
                if ((cellNode == null || cellNode.getNodeType() == Node.ELEMENT_NODE)
                        && "TC".equalsIgnoreCase(((Element) cellNode).getName())) {
                    colCount++;
                }
            }
        }
        // These fields persist between calls, so they are reset here before any row adds to them.
        totalRowHeight = 0;
        if (sizedRows == null) {
            sizedRows = new IntList();
        } else {
            sizedRows.clear();
        }
        if (rowHeightList == null) {
            rowHeightList = new IntList();
        } else {
            rowHeightList.clear();
        }
        // Rows are built in order because covered cells look up ranges recorded by earlier rows.
        for (int i = 0; i < rowCount; i++) {
            buildRow(rows.get(i), i, reusableAttr, rowCount, colCount, styleMap, widthMap);
        }
        // Both lists were filled together in buildRow, so entry i of rowHeightList is the height
        // of row sizedRows.get(i). totalRowHeight sums the raw "h" values, so frameHeight must be
        // in the same unit as those attributes. When the explicit heights reach the frame, rows
        // are only flagged and keep the heights set in buildRow; otherwise each height is written
        // again. For example, h = 370840 gives 370840 * 1000 / 12700 = 29200.
        if (totalRowHeight >= frameHeight) {
            int sizedCount = sizedRows.size();
            for (int i = 0; i < sizedCount; i++) {
                sheet.setRowExtAttrIndex(sizedRows.get(i), 16269, 1);
            }
        } else {
            int sizedCount = sizedRows.size();
            for (int i = 0; i < sizedCount; i++) {
                sheet.setRowExtAttrIndex(sizedRows.get(i), 16269, 1);
                sheet.setRowExtAttrIndex(sizedRows.get(i), 16260,
                        (int) (rowHeightList.get(i) * 1000.0F / 12700.0F));
            }
        }
        // The model's end column is colCount, one past the last TC column, so it includes the
        // trailing cell buildRow writes at the end of each row. With no rows, the end row is -1.
        sheet.setCell(rowCount, colCount + 1, null, 1024);
        model.setEndRow(rowCount - 1);
        model.setEndCol(colCount);
        this.styleLookup.attachCellObject(cellObjectIndex);
        if (this.ranges.size() > 0) {
            sheet.setMergeVector(this.ranges);
        }
        TableUtils.attachToDocument(
                (WPDocument) TextControl.getInstance().getTextEditor(hostSheet, 14).getDocument(), model);
        TableAttr tableAttr = model.getTableAttr();
        if (tableAttr == null) {
            tableAttr = new DefaultTableAttr(model);
        }
        // Autofit is turned off whether the attribute was already on the model or newly created.
        tableAttr.setAutoFit(false);
        model.setTableAttr(tableAttr);
        this.styleLookup.setTableTarget(false, null, null);
        // These values are set again after the model is attached, so the object holds them when
        // the refresh runs.
        object.setPGFreeTable(true);
        object.setTextAttLib(textAttLib);
        TableUtils.refresh(model);
    }

    /**
     * Returns the number of TC cells written, or 1 when the row has no content list. ranges,
     * sizedRows and rowHeightList must already be set up by buildTable.
     */
    private int buildRow(Element row, int rowIndex, DCellAttr reusableAttr,
            int rowCount, int colCount, TableStyleParser styleMap,
            HashMap<Integer, Integer> widthMap) {
        String heightStr = row.attributeValue("h");
        if (heightStr != null) {
            int rowHeight = NumberUtil2.toInt(heightStr);
            // sizedRows and rowHeightList are appended together so that the same index in each
            // refers to the same row.
            sizedRows.add(rowIndex);
            totalRowHeight += rowHeight;
            rowHeightList.add(rowHeight);
            sheet.setRowExtAttrIndex(rowIndex, 16260,
                    (int) (rowHeight * 1000.0F / 12700.0F));
        }
        List<Node> cells = row.content();
        if (cells == null) {
            return 1;
        }
        // One Cell is used for every setCellForRead in this row, then written as the row's
        // trailing cell.
        Cell reusableCell = new Cell();
        int cellCount = cells.size();
        // Every TC counts as a column, covered cells included, so the n-th TC maps to grid column
        // n.
        int colIndex = 0;
        for (int i = 0; i < cellCount; i++) {
            Node cellNode = cells.get(i);
            if (cellNode != null) {
                if (cellNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
            }
            Element cell = (Element) cellNode;
            if ("TC".equalsIgnoreCase(cell.getName())) {
                int gridSpan = NumberUtil2.toIntOrDefault(cell.attributeValue("gridSpan"),
                        0);
                int rowSpan = NumberUtil2.toIntOrDefault(cell.attributeValue("rowSpan"),
                        0);
                String hMerge = cell.attributeValue("hMerge");
                String vMerge = cell.attributeValue("vMerge");
                boolean isMerged = false;
                sheet.setCellForRead(rowIndex, colIndex, reusableCell);
                int formatIndex;
                // A cell covered by a merge only takes the attribute index of the range anchor
                // when an earlier cell in this or a previous row recorded a range that contains
                // it. That is why rows must be built in document order. Only the exact value "1"
                // marks a covered cell. If no range contains it, isMerged stays false and the cell
                // gets its own attributes below.
                if ("1".equalsIgnoreCase(hMerge)
                        || "1".equalsIgnoreCase(vMerge)) {
                    int rangeCount = this.ranges.size();
                    formatIndex = -1;
                    for (int j = 0; j < rangeCount; j++) {
                        BasicRange range = this.ranges.elementAt(j);
                        if (rowIndex >= range.getStartRow()
                                && rowIndex <= range.getEndRow()
                                && colIndex >= range.getStartColumn()
                                && colIndex <= range.getEndColumn()) {
                            formatIndex = sheet.getAttrIndex(
                                    range.getStartRow(),
                                    range.getStartColumn());
                            isMerged = true;
                            break;
                        }
                    }
                    if (formatIndex != -1) {
                        sheet.setAttrIndex(rowIndex, colIndex, formatIndex,
                                1024);
                    }
                }
                if (!isMerged) {
                    // reusableAttr is shared across cells, so it is cleared and its default
                    // borders restored for each cell.
                    reusableAttr.clear();
                    reusableAttr.setBorderLineType(1, -2);
                    reusableAttr.setBorderLineType(2, -2);
                    reusableAttr.setBorderLineType(3, -2);
                    reusableAttr.setBorderLineType(4, -2);
                    reusableAttr.setBorderLineType(5, -2);
                    reusableAttr.setBorderLineType(6, -2);
                    // hMerge cells skip style borders, tcPr and text. vMerge cells still get style
                    // borders and tcPr, but their text is skipped at the vMerge check below.
                    if (!"1".equalsIgnoreCase(hMerge)) {
                        this.context.inTable = false;
                        this.context.inCellFill = false;
                        // With noInsideVBorder, the left border is kept only on the first column
                        // and the right only on the last. With noInsideHBorder, the top border is
                        // kept only on the first row, and the bottom only on the first and last
                        // rows.
                        if (styleMap != null) {
                            DCellAttr styleAttr = styleMap
                                    .getCellAttrs(rowCount, colCount, rowIndex,
                                            colIndex);
                            if (styleAttr != null) {
                                Color leftColor = styleAttr.lbColor;
                                if (leftColor != null
                                        && (!styleMap.noInsideVBorder
                                                || colIndex == 0)) {
                                    reusableAttr.hasLeftB = true;
                                    reusableAttr.lbColor = leftColor;
                                    reusableAttr.lbWidth = styleAttr.lbWidth;
                                    reusableAttr.lbType = styleAttr.lbType;
                                }
                                Color rightColor = styleAttr.rbColor;
                                if (rightColor != null
                                        && (!styleMap.noInsideVBorder
                                                || colCount == colIndex + 1)) {
                                    reusableAttr.hasRightB = true;
                                    reusableAttr.rbColor = rightColor;
                                    reusableAttr.rbWidth = styleAttr.rbWidth;
                                    reusableAttr.rbType = styleAttr.rbType;
                                }
                                Color topColor = styleAttr.tbColor;
                                if (topColor != null
                                        && (!styleMap.noInsideHBorder
                                                || rowIndex == 0)) {
                                    reusableAttr.hasTopB = true;
                                    reusableAttr.tbType = styleAttr.tbType;
                                    reusableAttr.tbWidth = styleAttr.tbWidth;
                                    reusableAttr.tbColor = topColor;
                                }
                                Color bottomColor = styleAttr.bbColor;
                                if (bottomColor != null
                                        && (!styleMap.noInsideHBorder
                                                || rowIndex == 0
                                                || rowCount == rowIndex + 1)) {
                                    reusableAttr.hasBottomB = true;
                                    reusableAttr.bbType = styleAttr.bbType;
                                    reusableAttr.bbWidth = styleAttr.bbWidth;
                                    reusableAttr.bbColor = bottomColor;
                                }
                                Color topLeftColor = styleAttr.ltbColor;
                                if (topLeftColor != null) {
                                    reusableAttr.hasLTopB = true;
                                    reusableAttr.ltbColor = topLeftColor;
                                }
                                Color topRightColor = styleAttr.rtbColor;
                                if (topRightColor != null) {
                                    reusableAttr.hasRTopB = true;
                                    reusableAttr.rtbColor = topRightColor;
                                }
                                int fillIndex = styleAttr.fillIndex;
                                if (fillIndex != 0) {
                                    reusableAttr.hasFillEffect = true;
                                    reusableAttr.fillIndex = fillIndex;
                                }
                            }
                        }
                        // Whichever branch runs, parseBodyAttrs is applied, because
                        // applyCellBorders calls it before reading border and fill children.
                        Node tcPr = HtmlUtils.findChildNode(cell, "tcPr");
                        Element tcPrElement;
                        if (tcPr == null
                                || tcPr.getNodeType() != Node.ELEMENT_NODE
                                || (tcPrElement = (Element) tcPr)
                                        .content() == null) {
                            if (tcPr != null && tcPr
                                    .getNodeType() == Node.ELEMENT_NODE) {
                                parseBodyAttrs((Element) tcPr, reusableAttr,
                                        rowIndex, colIndex);
                            }
                        } else {
                            applyCellBorders(tcPrElement, reusableAttr, rowIndex,
                                    colIndex);
                        }
                        if (!"1".equalsIgnoreCase(vMerge)) {
                            Node txBody = HtmlUtils.findChildNode(cell, "txBody");
                            if (txBody != null
                                    && txBody.getNodeType() == Node.ELEMENT_NODE) {
                                Vector<ESimpleAttributeSet> attrVector;
                                // Style text attributes are merged onto a copy of the first master
                                // text style and passed as a one-element vector. Without them, the
                                // master styles are passed as they are.
                                if (styleMap != null) {
                                    ESimpleAttributeSet cellTextAttrs = styleMap
                                            .getCellTextAttrs(rowCount, colCount,
                                                    rowIndex, colIndex);
                                    if (cellTextAttrs != null) {
                                        Vector<ESimpleAttributeSet> masterMap = this.masterMapProvider
                                                .getTextStyles(this.slide);
                                        ESimpleAttributeSet firstSet = null;
                                        if (masterMap != null
                                                && masterMap.size() > 0) {
                                            // Cloning keeps the merge from altering the master
                                            // text style shared by other cells.
                                            firstSet = (ESimpleAttributeSet) masterMap
                                                    .get(0).clone();
                                        }
                                        if (firstSet != null) {
                                            AttributeUtil.merge(firstSet,
                                                    cellTextAttrs);
                                            cellTextAttrs = firstSet;
                                        }
                                        attrVector = new Vector<>(1);
                                        attrVector.add(cellTextAttrs);
                                    } else {
                                        attrVector = this.masterMapProvider
                                                .getTextStyles(this.slide);
                                    }
                                } else {
                                    attrVector = this.masterMapProvider
                                            .getTextStyles(this.slide);
                                }
                                this.context.getTextParser().parseTextBody(null, (Element) txBody,
                                        this.sheet, this.relations, true,
                                        attrVector, false, -1);
                                // A column of -1 means none, and nothing is recorded then.
                                if (this.styleLookup.getColumn() != -1) {
                                    this.sheet.setExtAttrIndex(rowIndex, colIndex,
                                            32708,
                                            this.styleLookup.getColumn());
                                }
                            }
                        }
                    }
                    // A range is recorded only on the anchor cell, never on a covered one. Missing
                    // spans arrive as 0 and are raised to 1 here, so gridSpan 2 with no rowSpan
                    // gives the range (r, c) to (r, c + 1).
                    if (rowSpan > 1 || gridSpan > 1) {
                        if (!"1".equalsIgnoreCase(hMerge)
                                && !"1".equalsIgnoreCase(vMerge)) {
                            if (rowSpan == 0) {
                                rowSpan = 1;
                            }
                            if (gridSpan == 0) {
                                gridSpan = 1;
                            }
                            this.ranges.add(new BasicRange(rowIndex, colIndex,
                                    rowIndex + rowSpan - 1,
                                    colIndex + gridSpan - 1));
                            reusableAttr.setMerge = true;
                            reusableAttr.isMerge = true;
                        }
                    }
                    // A spanning cell gets the sum of the grid widths it covers, and columns past
                    // the end of the grid are skipped. For example, 1270000 + 635000 = 1905000 EMU
                    // becomes 1905000 * 1000 / 12700 = 150000.
                    if (widthMap.get(colIndex) != null) {
                        int width = widthMap.get(colIndex);
                        if (gridSpan > 1) {
                            int totalWidth = widthMap.size();
                            for (int m = 1; m <= gridSpan - 1; m++) {
                                int nextIndex = colIndex + m;
                                if (nextIndex < totalWidth) {
                                    width += widthMap.get(nextIndex);
                                }
                            }
                        }
                        TableUtils.setCellExtAttr(this.sheet, rowIndex, colIndex,
                                16265,
                                (int) (width * 1000.0F / 12700.0F));
                    }
                    // Only cells that are not covered reach here. Covered cells already received
                    // the anchor's attribute index.
                    sheet.setAttrIndex(rowIndex, colIndex,
                            this.attrManager.getAttrIndex2(reusableAttr),
                            1024);
                }
                colIndex++;
            }
        }
        // The trailing cell sits at column colIndex, one past the last TC of this row.
        sheet.setCell(rowIndex, colIndex, reusableCell, 1024);
        this.styleLookup.appendTrailingNewline();
        sheet.setExtAttrIndex(rowIndex, colIndex,
                32708, this.styleLookup.getColumn());
        this.context.inTable = false;
        return colIndex;
    }

    /**
     * Maps lnL, lnR, lnT, lnB, lnTlToBr and lnBlToTr to border indices 1 to 6, and any *Fill child
     * to a fill in the workbook's shared lib. When several fills appear, the last one wins. Body
     * attributes are parsed first, so border and fill children are applied after them.
     */
    private void applyCellBorders(Element container, DCellAttr attr,
            int rowIndex, int colIndex) {
        parseBodyAttrs(container, attr, rowIndex, colIndex);
        List<Node> children = container.content();
        if (children == null) {
            return;
        }
        int fillIndex = -1;
        int childCount = children.size();
        for (int i = 0; i < childCount; i++) {
            Node child = children.get(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) child;
                String tagName = element.getName();
                if ("lnL".equalsIgnoreCase(tagName)) {
                    parseBorder(element, 1, attr);
                } else if ("lnR".equalsIgnoreCase(tagName)) {
                    parseBorder(element, 2, attr);
                } else if ("lnT".equalsIgnoreCase(tagName)) {
                    parseBorder(element, 3, attr);
                } else if ("lnB".equalsIgnoreCase(tagName)) {
                    parseBorder(element, 4, attr);
                } else if ("lnTlToBr".equalsIgnoreCase(tagName)) {
                    parseBorder(element, 5, attr);
                } else if ("lnBlToTr".equalsIgnoreCase(tagName)) {
                    parseBorder(element, 6, attr);
                } else if (tagName != null && tagName.endsWith("Fill")
                        && !"blipFill".equalsIgnoreCase(tagName)) {
                    // inCellFill is true only while a non-picture fill is parsed. Picture fills
                    // are parsed with the relationships instead, which they need to resolve their
                    // image reference.
                    this.context.inCellFill = true;
                    fillIndex = PresetPatternMapper.parseFill(
                            this.workBook.getSharedAttrLib(),
                            268435479, -1, this.context,
                            element, null, null, null, -1);
                    // Only an opacity of exactly 50 sets this cell flag.
                    if (FillPaintKit.getOpacityValue(
                            this.workBook.getSharedAttrLib(),
                            268435479, fillIndex) == 50) {
                        TableUtils.setCellExtAttr(this.sheet, rowIndex, colIndex,
                                16609, 1);
                    }
                    this.context.inCellFill = false;
                } else if (tagName != null && tagName.endsWith("Fill")
                        && "blipFill".equalsIgnoreCase(tagName)) {
                    fillIndex = PresetPatternMapper.parseFill(
                            this.workBook.getSharedAttrLib(),
                            268435479, -1, this.context,
                            element, this.relations, null, null, -1);
                }
            }
        }
        // A fill found here replaces any fill index the table style put on attr. When none is
        // found, -1 leaves attr's fill as it was.
        if (fillIndex != -1) {
            attr.hasFillEffect = true;
            attr.fillIndex = fillIndex;
        }
    }
}

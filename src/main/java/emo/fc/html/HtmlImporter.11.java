package emo.fc.html;

import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonkit.CellFactory;
import emo.doors.file.FilePathObject;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import app.editor.ObjectManager;
import emo.ss.plugins.shape.SSShapeObjectManager;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/**
 * Imports an HTML page into a worksheet. Element-path handlers are registered on the document, and
 * each row-like element writes cells at currentRow, starting from column 0.
 */
public class HtmlImporter implements IProcessor, HtmlCellHandler {

    private String baseDir;

    private String[][] cellGrid;

    private int colIndex;

    private int colIndex2;

    private int[] colIndexes;

    private int[] cellTypes;

    private int currentRow;

    private int sheetIndex2;

    private int rowStep;

    private IntList cellAttrSet;

    private String baseUrl;

    private int mode;

    private int dataCount;

    private Hashtable<Integer, Integer> bottomBorderMap;

    private Vector<AttributeSet2> cellStyles;

    private boolean hasColumnInfo;

    private boolean firstSheetFlag;

    private boolean autoFit;

    private boolean cancelled;

    private boolean cancelled2;

    private boolean hasShapes;

    private String currentClass;

    private WStyleSheet styleSheet2;

    private String[] classNames;

    private SpreadsheetBook book;

    private CellAttrSource attrIndexer;

    private DoorsSheet cellTarget;

    private Vector<String> texts;

    private String borderStyleNames;

    private TagRegistry cellParser;

    private DoorsSheet auxSheet;

    private DoorsSheet docRangeB;

    private Vector<Worksheet> sheets;

    private Worksheet sheet;

    private IntList hiddenRows;

    private IntList hiddenCols;

    private IntList cellProperties;

    private Object[] autoFilterOptions;

    private ImportContext context;

    private IntList hiddenRangeSet;

    private Document2 context2;

    public void addHandlers(Document document) {
        ImportContext ctx = context;
        // Preprocessing runs on the document before any handler is registered.
        if (ctx.needsPreprocess)
            ctx.preprocess(document);

        // Mode 0 maps the HTML body structure to rows and cells, and mode 1 only loads web charts
        // from XML blocks. Any other mode adds no handlers.
        switch (mode) {
            case 0:
                document.addHandler("/HTML/BODY/IMG",
                        new ElementHandler() {

                            @Override
                            public boolean onEnd(final ElementPath path) {
                                // Image errors are logged so parsing continues with the next
                                // element.
                                try {
                                    importImage(path.getCurrent());
                                } catch (Exception exception) {
                                    FcShapeLayout.logException(exception);
                                }
                                return true;
                            }

                            @Override
                            public boolean onStart(final ElementPath path) {
                                return false;
                            }
                        });
                document.addHandler("/HTML/BODY/STYLE", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        loadStyleSheet(styleSheet2);
                        // The handler removes itself after the first body STYLE ends, so later
                        // STYLE elements under BODY are not loaded through this path.
                        document.removeHandler("/HTML/BODY/STYLE");
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                // COL elements in a table, a colgroup or a form table all go through
                // processColumn.
                document.addHandler("/HTML/BODY/TABLE/COL", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        processColumn(path.getCurrent());
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/TABLE/COLGROUP/COL", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        processColumn(path.getCurrent());
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/HEADER/TABLE/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // For /HTML/BODY/HEADER/TABLE/TR the path holds HTML, BODY, HEADER and
                            // TABLE at indexes 0 to 3, so index 3 is the table. If the path
                            // changes, this index must change with it. When the index lands on
                            // another element, the name check leaves the row without table
                            // attributes.
                            final Element element = path.getElement(3);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            // Every row starts again at column 0.
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            // currentRow only advances when parseNode returns normally. A row that
                            // throws is logged and leaves currentRow where it was.
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                // table里套table
                document.addHandler("/HTML/BODY/TD/TABLE/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // In /HTML/BODY/TD/TABLE/TR the TABLE is at index 3.
                            final Element element = path.getElement(3);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/TABLE/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // In /HTML/BODY/TABLE/TR the table is at index 2.
                            Element element = path.getElement(2);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                // The TR handlers advance the row after parsing. This one moves forward by one
                // before the DIV is parsed, so the DIV lands on a fresh row below the previous
                // content.
                document.addHandler("/HTML/BODY/TABLE/DIV", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            colIndex2 = 0;
                            currentRow++;
                            parseElement(path.getCurrent());
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/P", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            colIndex2 = 0;
                            processParagraph(path.getCurrent());
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/CENTER/TABLE/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // CENTER adds one level, so the table is at index 3.
                            final Element element = path.getElement(3);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/TABLE/TBODY/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // The table is still at index 2 here, with TBODY sitting between it
                            // and the row.
                            final Element element = path.getElement(2);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                // 一个br的处理
                document.addHandler("/HTML/BODY/BR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // A BR before any row has been written adds nothing, so leading line
                            // breaks do not push the data down from row 0.
                            if (currentRow != 0)
                                currentRow++;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/TABLE/THEAD/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // THEAD rows also find their TABLE at index 2.
                            final Element element = path.getElement(2);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/FORM/FONT/TABLE/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            colIndex2 = 0;
                            // This path does no table attribute lookup; the row goes through
                            // parseRowNode without table-level attributes.
                            parseRowNode(path.getCurrent(), true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/FORM/TABLE/TBODY/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            colIndex2 = 0;
                            parseRowNode(path.getCurrent(), true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                // A top-level DIV neither resets the column nor moves the row, so parseElement
                // works from the current position.
                document.addHandler("/HTML/BODY/DIV", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            parseElement(path.getCurrent());
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/FORM/TABLE/COL", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        processColumn(path.getCurrent());
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/FORM/TABLE/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // In /HTML/BODY/FORM/TABLE/TR, FORM pushes the table to index 3.
                            final Element element = path.getElement(3);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/FORM/FIELDSET/TABLE/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // FORM and FIELDSET together push the table down to index 4.
                            final Element element = path.getElement(4);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/FORM/FIELDSET/LEGEND", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            colIndex2 = 0;
                            // The row moves forward both before and after the legend. The legend
                            // takes its own row, and the following content starts on the next one.
                            // It is always written in column 0 with the default font size.
                            currentRow += 1;
                            final Element element = path.getCurrent();
                            final DCellAttr cellAttr = new DCellAttr();
                            final List list = element.content(false);
                            if (list != null) {
                                final int i = list.size();
                                if (i > 0) {
                                    for (int j = 0; j < i; j++) {
                                        final String st = ((Node) list.get(j))
                                                .getName();
                                        // Bold is set when any direct child is named strong,
                                        // ignoring case. Other child elements do not change the
                                        // style.
                                        if ("strong".equalsIgnoreCase(st)) {
                                            cellAttr.isBold = true;
                                            cellAttr.setBold(true);
                                        }
                                    }
                                }
                            }
                            final String text = element.getText();
                            int formatId;
                            cellAttr.hasSize = true;
                            cellAttr.size = defaultFontSize();
                            formatId = attrIndexer.getAttrIndex(cellAttr);
                            final Object cellDef = sheet.parse(text, 0, 0);
                            final CellModel cellData = CellFactory.createCell(
                                    cellDef, formatId);
                            sheet.setCellForRead(currentRow, 0, cellData);
                            currentRow += 1;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/SPAN/TABLE/TR", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            // SPAN adds one level, so the table is at index 3.
                            final Element element = path.getElement(3);
                            DCellAttr cellAttr = null;
                            if (element.getName().equals("TABLE"))
                                cellAttr = cellAttrOf(element);
                            colIndex2 = 0;
                            parseNode(path.getCurrent(), cellAttr, true);
                            currentRow += rowStep;
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                document.addHandler("/HTML/BODY/FORM/DIV", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            parseElement(path.getCurrent());
                        } catch (Exception exception) {
                            FcShapeLayout.logException(exception);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                break;
            case 1:
                document.addHandler("/HTML/BODY/XML", new ElementHandler() {

                    @Override
                    public boolean onEnd(final ElementPath path) {
                        try {
                            loadWebChart(path.getCurrent());
                        } catch (Exception e) {
                            FcShapeLayout.logException(e);
                        }
                        return true;
                    }

                    @Override
                    public boolean onStart(final ElementPath path) {
                        return false;
                    }
                });
                break;
        }
    }

    void onParseStart(boolean b) {
    }

    // 收集段落中SPAN的文本，作为一个单元格写入当前行
    public void processParagraph(Element element) throws Exception {
        // A paragraph with no content writes no cell at all. Only SPAN children contribute text,
        // each styled from its class attribute.
        if (!element.hasContent()) return;
        Object currentNode;
        DCellAttr currentAttr;
        List nodes = element.content(false);
        Object value = null;
        ComposeElement composeEle = null;
        for (int j = 0; j < nodes.size(); j++) {
            currentNode = nodes.get(j);
            if (currentNode instanceof Element) {
                final Element ele = (Element) currentNode;
                if ("SPAN".equalsIgnoreCase(ele.getName())) {
                    String css = ele.attributeValue("class", false);
                    currentAttr = (DCellAttr) getStyleAttr(css).clone();
                    addRunsFromNodes(ele.content(false), currentAttr);
                }
            }
        }
        // The row step becomes 1, so the next row handler moves down by one row after this
        // paragraph.
        rowStep = 1;
        // Several text runs become one rich-text cell, and the row is recorded in cellAttrSet. If
        // the joined, trimmed text parses to a Number, the number replaces the rich text; a parse
        // failure keeps the rich text. The run buffers are cleared either way.
        if (texts.size() > 1) {
            cellAttrSet.put(currentRow);
            composeEle = buildComposeElement();
            value = composeEle;
            try {
                final Object cellDef = sheet.parse(
                        composeEle.getText().trim(), 0, 0);
                if (cellDef instanceof Number)
                    value = cellDef;
            } catch (Exception e) {
            } finally {
                texts.clear();
                cellStyles.clear();
            }
        } else if (texts.size() == 1
                && (cellStyles.size() == 1 || cellStyles.size() == 0)) {
            value = texts.elementAt(0);
            try {
                final Object cellDef = sheet.parse(value.toString(), 0, 0);
                if (cellDef instanceof Number)
                    value = cellDef;
            } catch (Exception e) {
            } finally {
                texts.clear();
                cellStyles.clear();
            }
        }
        // With no runs, or one run carrying several styles, value is still null when it reaches
        // createCell. The cell is written at the current column in every case.
        CellModel cellData = CellFactory.createCell(value, -1);
        sheet.setCellForRead(
                currentRow, colIndex2, cellData);
    }

    public void setRowOffset(int i) {
        sheetIndex2 = i;
    }

    public void parseDocument(final Document document) {
        try {
            // The source URL is resolved only in this mode. The document's SourceURL property
            // wins, with currentClass as the fallback, and isHttp is set once from the "http:"
            // prefix.
            if (cancelled) {
                if (context.sourceUrl == null) {
                    context.sourceUrl = (String) document.getProperty("SourceURL");
                    if (context.sourceUrl == null) {
                        context.sourceUrl = currentClass;
                    }
                    context.isHttp = context.sourceUrl.startsWith("http:");
                }
            }
            readColorPalette(document);
            this.baseUrl = currentClass;
            styleSheet2 = document.getWStyleSheet();

            // The stylesheet gets the MHT flag, the mail parser and the encoding before
            // parseWorkbook runs.
            styleSheet2.setIsMHTFile(context.isMhtFile());

            styleSheet2.setMailParser(context.getMailParser());
            styleSheet2.setEncode(this.context.encoding);
            String sheet = parseWorkbook(document);
            if (cancelled) {
                String origUrl = (String) document.getProperty("SourceURL");
                if (origUrl != null) {
                    try {
                        // The base folder is the URL up to its last separator, trying the platform
                        // separator, then '/', then '\\'. For "/data/book.htm" the index is 5,
                        // giving "/data", and "/data/stylesheet.css" when parseWorkbook returned
                        // no sheet name. An index of 0 keeps the whole URL.
                        int lastIndex = origUrl.lastIndexOf(File.separator);
                        if (lastIndex == -1) {
                            lastIndex = origUrl.lastIndexOf('/');
                        }
                        if (lastIndex == -1) {
                            lastIndex = origUrl.lastIndexOf('\\');
                        }
                        String baseUrl = origUrl;
                        if (lastIndex > 0) {
                            baseUrl = origUrl.substring(0, lastIndex);
                        }

                        if (sheet == null) {
                            sheet = "stylesheet" + ".css";
                        }
                        String url = baseUrl
                                + File.separatorChar + sheet;
                        // Any failure loading the external stylesheet is swallowed, and the import
                        // goes on without it.
                        styleSheet2.importStyleSheet(new URL(ImportContext.toUrlString(url)));
                    } catch (Exception e1) {
                    }
                }
            }
            this.sheets = book.getSheetVector();
            context.getModel().setSharedAttrLib(book.getSharedAttrLib());
        } catch (Exception e) {
            // An exception with the message "unfit app" is not logged, but the document is
            // disposed on every failure.
            if (!"unfit app".equals(e.getMessage())) {
                FcShapeLayout.logException(e);
            }
            document.dispose();
        }
    }

    @Override
    public void adjustDataToSS(Worksheet sheet) {
        // Rows and columns are sized before the shape layout adjusts the sheet.
        this.autoSizeRowsAndColumns(sheet);
        this.context.shapeLayout.adjustSheet(sheet);
    }

    @Override
    public void endDocument(Document document) {
        this.finishDocument(document);
    }

    @Override
    public int getParsingFileType() {
        return 17;
    }

    @Override
    public void handleError() {
    }

    public void finishDocument(Document document) {
        Element e = document.getBody();
        if (e != null) {
            if (!cancelled) {
                String value = e.attributeValue("background", true);
                if (value != null && value.trim().length() > 0) {
                    String source = null;
                    // 嵌入的背景图片
                    if (context.isMhtFile()) {
                        source = context.getMailParser().getFilePath(value);
                    } else {
                        // Outside MHT only the file name of the background is kept and looked up
                        // in baseDir, so "img/bg.gif" becomes baseDir + separator + "bg.gif". The
                        // image is stored only if that file exists.
                        int index = value.lastIndexOf("/");
                        if (index < 0) {
                            index = value.lastIndexOf('\\');
                        }
                        String filename = value;
                        if (index >= 0) {
                            filename = value.substring(index + 1);
                        }
                        source = baseDir + File.separator + filename;
                        source = ImportContext.normalizePath(source);
                    }
                    if (source != null && (new File(source)).exists()) {
                        auxSheet.setCellObjectForFC(
                                201,
                                26, new FilePathObject(source));
                    }
                }
            }
            String classValue = e.attributeValue("class", true);
            if (classValue != null) {
                int attr = classStyleIndex(classValue);
                // The body class only styles the sheet when it resolves to an index of 0 or more.
                if (attr >= 0) {
                    sheet.setAttrIndex(attr);
                }
            }
        }

        // The loader and the cell parser are finished before the filter and shape data below are
        // written.
        context.getLoader().finish(1, context.getModel(), context.shapeLayout);
        cellParser.finish();
        if (!cancelled && autoFilterOptions != null) {
            // Cell types are stored first. If none were collected, a zero-filled array sized to
            // the column count replaces them.
            autoFilterOptions[1] = cellTypes;
            if (colIndexes != null) {
                Object[] o = new Object[]{
                        Boolean.FALSE, 10, Boolean.FALSE, 1, "", Boolean.FALSE,
                        0, ""};
                int colCnt = colIndexes.length;
                for (int i = 0; i < colCnt; i++) {
                    // Columns whose entry is 0 get a default option row, so every column ends with
                    // an index.
                    if (colIndexes[i] == 0) {
                        colIndexes[i] = auxSheet.setSingleRowObject(o);
                    }
                }
                autoFilterOptions[2] = colIndexes;
                if (autoFilterOptions[1] == null) {
                    autoFilterOptions[1] = new int[colCnt];
                }
                cellProperties
                        .add(auxSheet.setSingleRowObject(autoFilterOptions));
            }
            if (cellProperties != null && cellProperties.size() > 0) {
                auxSheet
                        .setCellObjectForFC(
                                210, 9,
                                cellProperties.toArray());
            }

            // --删除已有的数据库定义
            int n = cellTarget.getRowDataLength(21);
            // Walks the defined-name row from the last slot down to 0. It empties only the slots
            // whose name is "DataBase" (compared ignoring case) and whose sheet ID matches this
            // sheet, so names on other sheets stay.
            while (--n >= 0) {
                DefinedName v = (DefinedName) cellTarget.getCellObjectForFC(
                        21, n);
                if (v != null) {
                    if ("DataBase".equalsIgnoreCase(v.getRangeName())) {
                        if (v.getSheetID() == sheet.getID()) {
                            cellTarget.setCellObjectForFC(
                                    21, n, null);
                        }
                    }
                }
            }
            // Per-sheet state is reset here so the next sheet starts empty. The column, property
            // and type lists are dropped even when cancelled.
            autoFilterOptions = null;
        }
        colIndexes = null;
        cellProperties = null;
        cellTypes = null;
        dataCount = 0;
        if (hasShapes) {
            ObjectManager objManager = sheet.getShapeModel();
            if (cellParser.shapeIds != null) {
                int shapeCount = cellParser.shapeIds.size();
                int[] indexs = ((SSShapeObjectManager) objManager)
                        .loadObjectIds();
                if (shapeCount > 0 && indexs != null) {
                    for (int i = 0; i < shapeCount; i++) {
                        final int shapeId = cellParser.shapeIds.get(i);
                        Object value = cellParser.shapeOrder.get(shapeId);
                        if (value != null && shapeId > 0) {
                            try {
                                // Shape IDs are 1-based and the ID array is 0-based, so shape 3
                                // moves the entry at index 2 to its recorded position. IDs of 0 or
                                // below and shapes with no recorded position are skipped. A failed
                                // move is ignored so the remaining shapes still get reordered.
                                moveArrayItem(indexs, shapeId - 1,
                                        (Integer) value);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The ID and order maps are cleared only when there were shapes and stored IDs
                    // to reorder. saveObjectIds runs either way.
                    cellParser.shapeIds.clear();
                    cellParser.shapeIds = null;
                    cellParser.shapeOrder.clear();
                    cellParser.shapeOrder = null;
                }
            }
            ((SSShapeObjectManager) objManager).saveObjectIds();

            // Hidden rows and columns are kept as ranges keyed by sheet ID, and both maps are
            // created on first use.
            if (hiddenRows != null && hiddenRows.size() != 0) {
                if (context.shapeLayout.hiddenRowsBySheet == null) {
                    context.shapeLayout.hiddenRowsBySheet = new HashMap<>();
                }
                context.shapeLayout.hiddenRowsBySheet.put(sheet.getID(), FcShapeLayout.extractRanges(hiddenRows));
            }
            if (hiddenCols != null && hiddenCols.size() != 0) {
                if (context.shapeLayout.hiddenColsBySheet == null) {
                    context.shapeLayout.hiddenColsBySheet = new HashMap<>();
                }
                context.shapeLayout.hiddenColsBySheet.put(sheet.getID(), FcShapeLayout.extractRanges(hiddenCols));
            }
        }

        // Sheet data is committed only in mode 0, the mode that registers the table handlers.
        if (mode == 0)
            commitSheetData();
    }

}

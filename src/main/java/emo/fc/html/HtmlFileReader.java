package emo.fc.html;

import app.convert.DocBuilderAdapter;
import app.table.model.Table;
import com.android.java.awt.Color;
import doc.model.api.Element2;
import emo.commonkit.FillPaintKit;
import emo.commonobj.ConvertException;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.commonkit.caption.HyperLink;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.table.model.TableRangeEditor;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLParser;

/**
 * Reads an HTML file (htm, html, mht) into a new text document: block elements (p, div, h1-h6,
 * li, br) make paragraphs, with their alignment (align, text-align), indents, spacing, line height
 * and heading level, and a br with page-break-before a page break; inline elements
 * and style attributes give the text bold, italic, underline (and its kind), strike, super- and subscript,
 * colour, highlight, size and font, those of an element's class and element rules in the page's style
 * elements too, a span's mso-tab-count its tabs, and a link (a href) the model's link. A table
 * becomes a table of the document, each cell's blocks its paragraphs (the columns as wide as the
 * first row's cells' width), each cell its fill, vertical alignment and edges; a table in a cell is
 * read as its text, cells separated by tabs. Script, style and head content is not text.
 */
public class HtmlFileReader extends DocBuilderAdapter {

    private File file;
    private DoorsWorkbook binder;
    private int kind = 15;
    private WPDocument document;
    private WPStyleManager styles;
    private long offset;
    private long paragraphStart;
    private int paragraphAlign = -1;
    /** The indents, spacing, line height and level of the open paragraph's block, or null. */
    private ESimpleAttributeSet paragraphFormat;
    private boolean lineOpen;
    /** The line's text so far ends in a space: white space in the next node adds none. */
    private boolean spaceEnded;
    /**
     * The format of a space that ends the line's text so far: it goes in when more text follows
     * on the line, and a line's last space is not shown (the page's line breaks before a block's end).
     */
    private Format pendingSpace;
    /** The text read so far ends with a paragraph mark put in by endParagraph. */
    private boolean markEnded;
    /** Read for the clipboard (a copied or cut HTML fragment) rather than opened as a file. */
    private boolean clipboardMode;
    private boolean cutMode;
    /**
     * The table being read (null outside one): its rows, each row its cells, each cell its
     * paragraphs, each paragraph its text leaves (the last ending with the mark); the paragraphs
     * and the paragraph of a cell being read (null outside a cell); the first row's cells' widths
     * (points).
     */
    private List<List<List<List<Element2>>>> tableRows;
    private List<List<Element2>> cellParagraphs;
    private List<Element2> cellLeaves;
    private final List<Float> cellWidths = new ArrayList<>();
    /** The formats of the table's cell paragraphs that have one: {row, cell, paragraph of the cell, attributes}. */
    private final List<Object[]> cellFormats = new ArrayList<>();
    /** The td and th elements of the table being read: {row, column, element}. */
    private final List<Object[]> cellElements = new ArrayList<>();
    /** The cells of the table being read that span rows or columns: {row, column, last row, last column}. */
    private final List<int[]> spans = new ArrayList<>();
    /** For each column of the table being read, how many rows below a cell above still covers. */
    private final List<Integer> covered = new ArrayList<>();
    /** The declarations of the page's style rules by class name (p.style5 {..}: "style5") or element name (h1 {..}: "h1"). */
    private final Map<String, String> classRules = new HashMap<>();
    /** The document range the read text fills. */
    private long startOffset;
    private long endOffset;

    /** The inline formatting in force. */
    private static final class Format implements Cloneable {
        boolean bold;
        boolean italic;
        boolean underline;
        /** The model's underline type (2 single, 3 double, ...: ExportContext.UNDERLINES). */
        int underlineType = 2;
        boolean strike;
        boolean doubleStrike;
        Color highlight;
        int script;
        /** The model's caps type (1 small capitals, 2 capitals), spacing (points, negative condensed) and width (1 = 100%). */
        int caps;
        float spacing;
        float zoom;
        boolean hidden;
        Color color;
        float size;
        String font;
        HyperLink link;
        /** The column of an inline picture the text anchors (aux row 49), or null. */
        Integer shape;

        @Override
        protected Format clone() {
            try {
                return (Format) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final String[] BLOCKS = {"p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "tr",
            "blockquote", "pre", "ul", "ol", "table", "dl", "dt", "dd", "center", "address", "hr"};
    private static final String[] SKIPPED = {"script", "style", "head", "title", "noscript", "xml", "object"};

    public HtmlFileReader(File file) {
        this.file = file;
    }

    @Override
    public void buildPart(int index) throws Exception {
        if (binder != null) {
            return;
        }
        Document html = new HTMLParser().parse(file.getPath());
        int type = HTMLParser.analyzeHTMLType(html);
        if (type == 18) {
            // a slide show's page (a frameset, no body) names its presentation part, beside which its slides lie
            HtmlImportContext context = new HtmlImportContext(new ShapeFactory(), null);
            for (Object link : html.getHead().elements("LINK")) {
                if ("Presentation-XML".equalsIgnoreCase(((Element) link).attributeValue("rel", true))) {
                    File xml = new File(file.getParent(), ((Element) link).attributeValue("href", true));
                    context.directory = xml.getParent();
                    binder = new SlideXmlReader(file.getPath(), context).readPresentation(new HTMLParser().parse(xml.getPath()));
                }
            }
            // a slide page of its own (PowerPoint marks each) names no presentation part: read as a page
            if (binder != null) {
                kind = 18;
                return;
            }
        }
        if (type == 17) {
            HtmlImportContext context = new HtmlImportContext(new ShapeFactory(), null);
            context.directory = file.getParent();
            HtmlImporter importer = new HtmlImporter(context, file.getPath());
            importer.parseDocument(html);
            // a book's frameset page names a page for each sheet (x:WorksheetSource), beside it
            java.util.Vector<String> pages = importer.getSheetNames();
            for (int i = 0; i < Math.max(1, pages.size()); i++) {
                importer.setRowOffset(i);
                new HTMLParser().parse(pages.isEmpty() ? file.getPath() : new File(file.getParent(), pages.get(i)).getPath(), importer);
            }
            // the importer ends the book: the sheets get their merges, hiding and the active sheet (recoverSSData)
            importer.finishImport();
            binder = importer.getBook().getParent();
            kind = 17;
            return;
        }
        Element body = html == null ? null : html.getBody();
        if (body == null) {
            throw new ConvertException("not an HTML file", 4);
        }
        DoorsSheet sheet = DoorsRegistry.createSheet(file.getPath());
        document = new WPDocument(sheet);
        // the document of the sheet from now on, as the other readers register theirs
        TextControl.getInstance().registerdocSheetForWP(document, sheet);
        styles = (WPStyleManager) document.getAttributeStyleManager();
        startOffset = offset;
        readRules(html.getRootElement());
        read(body, new Format(), false);
        endParagraph();
        if (markEnded && !clipboardMode) {
            // the new document's own last mark ends the last paragraph read
            document.remove(--offset, 1L);
        }
        endOffset = offset;
        applyPage();
        binder = sheet.getParent();
        DoorsRegistry.updateBinder(binder, -1, null, false, 3);
    }

    private void read(Element element, Format format, boolean preformatted) {
        for (int i = 0, n = element.nodeCount(); i < n; i++) {
            Node node = element.node(i);
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                String text = node.getText();
                // the importer's rules (HtmlImporter, replaceNbsp): a text of only
                // non-breaking spaces (Word's empty paragraph, <o:p>&nbsp;</o:p>) is none, others are each a space
                if (text.length() > 0 && text.replace("\u00a0", "").isEmpty()) {
                    continue;
                }
                if (!preformatted) {
                    text = text.replaceAll("\\s+", " ");
                    if (!lineOpen || spaceEnded) {
                        text = stripLeading(text);
                    }
                }
                text = text.replace('\u00a0', ' ');
                if (text.length() > 0) {
                    append(text, format);
                }
                continue;
            }
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) node;
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (is(name, SKIPPED)) {
                continue;
            }
            if (name.equals("br")) {
                if ("always".equalsIgnoreCase(cssValue(child.attributeValue("style", true), "page-break-before"))) {
                    // a page break (as HtmlExporter2 writes the model's 0x0F): it begins the next paragraph's text
                    insert("\u000f", format);
                    continue;
                }
                pendingSpace = null;
                append("\u000b", format);
                spaceEnded = true;
                continue;
            }
            if (name.equals("img")) {
                picture(child, format);
                continue;
            }
            if (name.equals("table") && tableRows == null) {
                endParagraph();
                tableRows = new ArrayList<>();
                cellWidths.clear();
                cellFormats.clear();
                cellElements.clear();
                spans.clear();
                covered.clear();
                read(child, formatOf(child, name, format), preformatted);
                // widths that do not give every column of the first row are not used
                float[] widths = new float[!tableRows.isEmpty() && cellWidths.size() == tableRows.get(0).size() ? cellWidths.size() : 0];
                for (int w = 0; w < widths.length; w++) {
                    widths[w] = cellWidths.get(w);
                }
                long tableStart = offset;
                offset = TableRangeEditor.insertTable(document, offset, tableRows, widths);
                Table table = tableRows.isEmpty() ? null : TableUtils.getTableOfElement(document.getParagraph(tableStart), document);
                if (table != null) {
                    // border="N" (N > 0) lines the cells as a browser does, unless the table's own style gives its border (HtmlExporter2
                    // writes border="1" with border:none on every table, and the cells' lines in their own styles)
                    boolean lined = String.valueOf(child.attributeValue("border", true)).trim().matches("[1-9]\\d*")
                            && cssValue(styleOf(child, name), "border") == null;
                    for (Object[] cell : cellElements) {
                        // the columns a td's colspan covers take its format too, as the .docx reader gives them its w:tcPr
                        for (int c = 0; c < span((Element) cell[2], "colspan"); c++) {
                            cellFormat(table, (Integer) cell[0], (Integer) cell[1] + c, (Element) cell[2], lined);
                        }
                    }
                }
                if (!cellFormats.isEmpty()) {
                    // the cells' paragraphs are the rows of the table's sheet that insertTable filled
                    DoorsSheet sheet = TableUtils.getAuxSheetByID(table.getSheetID(), document);
                    for (Object[] cellFormat : cellFormats) {
                        ComposeElement value = (ComposeElement) table.getCell((Integer) cellFormat[0], (Integer) cellFormat[1]).getCellValue();
                        Element2 paragraph = (Element2) sheet.getSingleRowObjectForFC(value.getStartParaRow(document) + (Integer) cellFormat[2])[0];
                        paragraph.setAttrsID(styles.addAttrToElement(paragraph, null, (ESimpleAttributeSet) cellFormat[3]), document);
                    }
                }
                if (!spans.isEmpty()) {
                    // a cell's colspan and rowspan: the cells it covers (read empty) are merged into it
                    for (int[] span : spans) {
                        TableRangeEditor.mergeCellRange(document, table, span[0], span[1],
                                Math.min(span[2], tableRows.size() - 1), span[3], false, false);
                    }
                    offset = table.getEndOffset();
                }
                markEnded = false;
                paragraphStart = offset;
                tableRows = null;
                continue;
            }
            if (tableRows != null && cellLeaves == null && name.equals("tr")) {
                tableRows.add(new ArrayList<>());
                read(child, format, preformatted);
                cover(tableRows.get(tableRows.size() - 1));
                continue;
            }
            if (tableRows != null && cellLeaves == null && (name.equals("td") || name.equals("th")) && !tableRows.isEmpty()) {
                String width = child.attributeValue("width", true);
                if (tableRows.size() == 1 && width != null && width.matches("\\d+")) {
                    // pixels at 96 a inch
                    for (int c = span(child, "colspan"); c > 0; c--) {
                        cellWidths.add(Integer.parseInt(width) * 0.75F / span(child, "colspan"));
                    }
                }
                List<List<List<Element2>>> row = tableRows.get(tableRows.size() - 1);
                cover(row);
                int column = row.size();
                cellElements.add(new Object[] {tableRows.size() - 1, column, child});
                cellParagraphs = new ArrayList<>();
                row.add(cellParagraphs);
                cellLeaves = new ArrayList<>();
                read(child, formatOf(child, name, format), preformatted);
                endParagraph();
                cellLeaves = null;
                cellParagraphs = null;
                int rows = span(child, "rowspan");
                int columns = span(child, "colspan");
                for (int c = column; c < column + columns; c++) {
                    if (c > column) {
                        row.add(new ArrayList<>());
                    }
                    while (covered.size() <= c) {
                        covered.add(0);
                    }
                    covered.set(c, rows - 1);
                }
                if (rows > 1 || columns > 1) {
                    spans.add(new int[] {tableRows.size() - 1, column, tableRows.size() - 2 + rows, column + columns - 1});
                }
                continue;
            }
            String tabs = cssValue(child.attributeValue("style", true), "mso-tab-count");
            if (tabs != null && tabs.trim().matches("\\d+.*")) {
                // tabs as HtmlExporter2 writes them: "mso-tab-count:n leader" on a span of spaces that holds their place
                append(new String(new char[Integer.parseInt(tabs.trim().split("\\D", 2)[0])]).replace('\0', '\t'), format);
                continue;
            }
            if ("yes".equalsIgnoreCase(cssValue(child.attributeValue("style", true), "mso-spacerun"))) {
                // a run of spaces (HtmlExporter2's mso-spacerun span): its spaces kept, a non-breaking one read as a space
                append(child.getText().replace('\u00a0', ' '), formatOf(child, name, format));
                continue;
            }
            boolean block = is(name, BLOCKS);
            if (block) {
                endParagraph();
                int align = alignOf(child);
                if (align >= 0) {
                    paragraphAlign = align;
                }
                ESimpleAttributeSet blockFormat = paragraphFormatOf(child, name);
                if (blockFormat != null) {
                    paragraphFormat = blockFormat;
                }
            }
            if (name.equals("td") || name.equals("th")) {
                if (lineOpen) {
                    append("\t", format);
                }
            }
            read(child, formatOf(child, name, format), preformatted || name.equals("pre"));
            if (block) {
                endParagraph();
            }
        }
    }

    /**
     * An img whose file is there (src relative to the page, as HtmlExporter2 writes the pictures beside it): an inline
     * picture of its width and height (pixels), anchored in the text as the RTF reader anchors one (\b).
     */
    private void picture(Element img, Format format) {
        String src = img.attributeValue("src", true);
        File path = src == null ? null : new File(src.replace("%20", " "));
        if (path != null && !path.isAbsolute()) {
            path = new File(file.getParentFile(), path.getPath());
        }
        if (path == null || !path.isFile()) {
            return;
        }
        DoorsSheet aux = document.getAuxSheet();
        SolidObject object = new SolidObject(aux, 0, 75, null, null);
        FcShapeLayout.applyDefaultStyle(object);
        Picture picture = (Picture) object.getDataByPointer();
        picture.setISheet(aux);
        picture.setImagePath(path.getPath());
        object.setLayoutType((byte) 6);
        object.setCoordinateState((byte) 1);
        object.setApplicationType((byte) 1);
        int column = ElementUtil.getColumnCount(aux, 49);
        ElementUtil.setObject(document, aux, 49, column, object);
        object.setColumnNumber(column);
        object.setBounds(0, 0, pixels(img, "width", picture.getBasicWidth()), pixels(img, "height", picture.getBasicHeight()));
        Format f = format.clone();
        f.shape = column;
        append("\b", f);
    }

    /**
     * A cell's fill, vertical alignment and edges as HtmlExporter2 writes them (writeFillBackground: background and
     * "mso-gradient:fore back pattern"; valign top, middle, bottom = the model's 0, 1, 2; writeCellBorders) into the
     * table's cell attributes; the cell wraps unless it has nowrap (as HtmlExporter2 writes it). A side its style leaves
     * unset takes the single line of its table's border attribute when lined.
     */
    private void cellFormat(Table table, int row, int column, Element td, boolean lined) {
        String style = styleOf(td, td.getName().toLowerCase(Locale.ROOT));
        String[] gradient = String.valueOf(cssValue(style, "mso-gradient")).split("\\s+");
        String background = gradient.length == 3 ? gradient[1] : cssValue(style, "background");
        // writeFillBackground's "transparent" (and "auto", "none") is no colour: parseColor would take its hex letters
        Color back = background == null || background.matches("(?i)transparent|auto|none") ? null : HtmlUtils.parseColor(background);
        Color fore = gradient.length == 3 ? HtmlUtils.parseColor(gradient[0]) : back;
        String valign = td.attributeValue("valign", true);
        int align = valign == null ? -1 : Arrays.asList("top", "middle", "bottom").indexOf(valign.trim().toLowerCase(Locale.ROOT));
        // the edges as ExportContext.addBorder writes them: "style colour width" (BORDERS: the model's line type)
        int[] types = {-1, -1, -1, -1};
        Color[] colors = new Color[4];
        float[] widths = new float[4];
        for (int side = 0; side < 4; side++) {
            String value = cssValue(style, new String[] {"border-top", "border-left", "border-bottom", "border-right"}[side]);
            value = value == null ? cssValue(style, "border") : value; // Word's pages give a cell's four sides as one
            if (value == null && lined) {
                // a side the cell's style leaves unset: the single line of the table's border attribute (the editor's 0.5 pt)
                types[side] = 0;
                widths[side] = 0.5F;
                continue;
            }
            String[] border = String.valueOf(value).split("\\s+");
            int type = Arrays.asList(ExportContext.BORDERS).indexOf(border[0]);
            if (border.length != 3 || type < 0) {
                continue;
            }
            colors[side] = border[1].equalsIgnoreCase("windowtext") ? Color.BLACK : HtmlUtils.parseColor(border[1]);
            widths[side] = HtmlUtils.parseLengthPoints(border[2]);
            types[side] = type;
        }
        cellFormat(document, table, row, column, types, colors, widths, fore, back,
                gradient.length == 3 && gradient[2].matches("\\d+") ? Integer.parseInt(gradient[2]) : 0, align);
        DCellAttr attr = TableUtils.copyCellAttr(document, table.getSheetID(), table.getStartRow() + row, column);
        attr.setWrap = attr.isWrap = td.attributeValue("nowrap", true) == null;
        TableRangeEditor.setCellAttr(document, table.getSheetID(), table.getStartRow() + row, column, attr);
    }

    /**
     * Gives a cell of the table the format the HTML and .rtf readers read for it, into a copy of its attributes set with
     * TableRangeEditor.setCellAttr: the sides top, left, bottom, right whose type is not -1 (DCellAttr.setBorder), the fill
     * when back is given (FillPaintKit.setPatternFill: fore, back, pattern) and the vertical alignment (0 top, 1 middle,
     * 2 bottom; -1 none). A cell given none of them is left as it is.
     */
    public static void cellFormat(WPDocument document, Table table, int row, int column, int[] types, Color[] colors,
            float[] widths, Color fore, Color back, int pattern, int align) {
        boolean borders = false;
        for (int type : types) {
            borders |= type != -1;
        }
        if (back == null && align < 0 && !borders) {
            return;
        }
        DCellAttr attr = TableUtils.copyCellAttr(document, table.getSheetID(), table.getStartRow() + row, column);
        for (int side = 0; side < 4; side++) {
            if (types[side] != -1) {
                attr.setBorder(side, types[side], colors[side], widths[side]);
            }
        }
        if (back != null) {
            attr.hasFillEffect = true;
            attr.fillIndex = FillPaintKit.setPatternFill(document.getSharedAttrLib(), 268435479, -1, pattern, -1, fore, -1, back, 0);
        }
        if (align >= 0) {
            attr.hasVerAlign = true;
            attr.verAlign = align;
        }
        TableRangeEditor.setCellAttr(document, table.getSheetID(), table.getStartRow() + row, column, attr);
    }

    /** An img's width or height attribute in pixels, or otherwise when there is none. */
    private static float pixels(Element img, String name, float otherwise) {
        String value = img.attributeValue(name, true);
        return value != null && value.trim().matches("\\d+(\\.\\d*)?") ? Float.parseFloat(value.trim()) : otherwise;
    }

    /** Adds an empty cell to row for each next column that a cell of a row above still covers. */
    private void cover(List<List<List<Element2>>> row) {
        while (row.size() < covered.size() && covered.get(row.size()) > 0) {
            covered.set(row.size(), covered.get(row.size()) - 1);
            row.add(new ArrayList<>());
        }
    }

    /** A td's rowspan or colspan: 1 when there is none. */
    private static int span(Element td, String name) {
        String value = td.attributeValue(name, true);
        return value != null && value.trim().matches("[1-9]\\d{0,2}") ? Integer.parseInt(value.trim()) : 1;
    }

    /** Keeps the class rules of each style element (the rules may sit in a comment) in classRules. */
    private void readRules(Element element) {
        for (int i = 0, n = element.nodeCount(); i < n; i++) {
            Node node = element.node(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (!node.getName().equalsIgnoreCase("style")) {
                readRules((Element) node);
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (int j = 0, m = ((Element) node).nodeCount(); j < m; j++) {
                text.append(((Element) node).node(j).getText());
            }
            Matcher rule = Pattern.compile("([^{}]+)\\{([^}]*)\\}").matcher(text.toString().replace("<!--", "").replace("-->", ""));
            while (rule.find()) {
                for (String selector : rule.group(1).split(",")) {
                    int dot = selector.lastIndexOf('.');
                    if (dot >= 0) {
                        classRules.put(selector.substring(dot + 1).trim(), rule.group(2));
                    } else {
                        classRules.put(selector.trim().toLowerCase(Locale.ROOT), rule.group(2));
                    }
                }
            }
        }
    }

    /**
     * The section's page from the page's @page rule as the writer gives it (HtmlExporter2.writePageStyle: size "width
     * height", margin "top right bottom left" in points, mso-header-margin, mso-footer-margin), read as the
     * importer reads a page rule (HtmlImporter: a length in any CSS unit; a shorter margin list sets the leading
     * sides; a size or side that does not parse is skipped); what the rule does not give keeps the model's default.
     */
    private void applyPage() {
        String rule = classRules.get("@page");
        if (rule == null) {
            return;
        }
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        String size = cssValue(rule, "size");
        String[] paper = size == null ? new String[0] : size.trim().split("\\s+");
        float width = paper.length == 2 ? HtmlUtils.parseCssLength(paper[0]) : 0;
        float height = paper.length == 2 ? HtmlUtils.parseCssLength(paper[1]) : 0;
        if (width > 0 && height > 0) {
            styles.setSectionPaper(attrs, styles.setPaperHeight(styles.setPaperWidth(null, width), height));
        }
        short[] margin = null;
        String sides = cssValue(rule, "margin");
        String[] side = sides == null ? new String[0] : sides.trim().split("\\s+");
        for (int i = 0; i < side.length && i < 4; i++) {
            float points = HtmlUtils.parseCssLengthOr(side[i], -1);
            if (points < 0) {
                continue;
            }
            margin = i == 0 ? styles.setAboveMargin(margin, points) : i == 1 ? styles.setRightMargin(margin, points)
                    : i == 2 ? styles.setBelowMargin(margin, points) : styles.setLeftMargin(margin, points);
        }
        String header = cssValue(rule, "mso-header-margin");
        if (header != null) {
            margin = styles.setHeaderSpace(margin, HtmlUtils.parseCssLength(header));
        }
        String footer = cssValue(rule, "mso-footer-margin");
        if (footer != null) {
            margin = styles.setFooterSpace(margin, HtmlUtils.parseCssLength(footer));
        }
        if (margin != null) {
            styles.setSectionMargin(attrs, margin);
        }
        document.setSectionAttributes(startOffset, endOffset - startOffset, attrs);
    }

    /** A length in points; a percentage, of a width not known here, counts as 0 (as the importer counts one). */
    private static float lengthOf(String value) {
        return value.endsWith("%") ? 0 : HtmlUtils.parseCssLength(value);
    }

    private static String stripLeading(String text) {
        int i = 0;
        while (i < text.length() && text.charAt(i) == ' ') {
            i++;
        }
        return text.substring(i);
    }

    private static boolean is(String name, String[] names) {
        for (String s : names) {
            if (s.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The paragraph alignment of a block: 0 left, 1 centre, 2 right, 3 justified, 4 distributed (ExportContext's text-justify); -1 none. */
    private static int alignOf(Element e) {
        String align = e.attributeValue("align", true);
        String style = e.attributeValue("style", true);
        String css = cssValue(style, "text-align");
        if (css != null) {
            align = css;
        }
        if (e.getName().equalsIgnoreCase("center")) {
            return 1;
        }
        if (align == null) {
            return -1;
        }
        switch (align.trim().toLowerCase(Locale.ROOT)) {
            case "left":
                return 0;
            case "center":
                return 1;
            case "right":
                return 2;
            case "justify":
                return "distribute-all-lines".equals(cssValue(style, "text-justify")) ? 4 : 3;
            default:
                return -1;
        }
    }

    /** The value of a property in a style attribute, or null. */
    private static String cssValue(String style, String property) {
        if (style == null) {
            return null;
        }
        for (String decl : style.split(";")) {
            int colon = decl.indexOf(':');
            if (colon > 0 && decl.substring(0, colon).trim().equalsIgnoreCase(property)) {
                return decl.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private Format formatOf(Element e, String name, Format parent) {
        Format f = parent.clone();
        switch (name) {
            case "b":
            case "strong":
            case "th":
                f.bold = true;
                break;
            case "h1":
                f.bold = true;
                f.size = 24;
                break;
            case "h2":
                f.bold = true;
                f.size = 18;
                break;
            case "h3":
                f.bold = true;
                f.size = 14;
                break;
            case "h4":
            case "h5":
            case "h6":
                f.bold = true;
                break;
            case "i":
            case "em":
            case "cite":
            case "var":
                f.italic = true;
                break;
            case "u":
            case "ins":
                f.underline = true;
                break;
            case "s":
            case "strike":
            case "del":
                f.strike = true;
                break;
            case "sup":
                f.script = 1;
                break;
            case "sub":
                f.script = 2;
                break;
            case "a":
                String href = e.attributeValue("href", true);
                if (href != null) {
                    f.underline = true;
                    f.color = new Color(0, 0, 255);
                    // the model's link, as the .docx reader makes one (FieldImporter.setHyperlink)
                    f.link = new HyperLink(document.getSysSheet());
                    if (href.startsWith("#")) {
                        f.link.setWPTarget(2);
                        f.link.setWPType(2);
                        f.link.setWPBookmarkName(href.substring(1));
                        f.link.setHyperlinkType(1);
                        f.link.setHyperlink(1, href.substring(1));
                    } else {
                        f.link.setHyperlink(href.startsWith("mailto:") ? 3 : 0,
                                href.replaceFirst("^file:/{1,3}", "").replaceAll("%20", " "));
                        f.link.setIsEditable(true);
                    }
                    f.link.setIsTextFieldEditable(true);
                }
                break;
            case "font":
                Color c = HtmlUtils.parseColor(e.attributeValue("color", true));
                if (c != null) {
                    f.color = c;
                }
                String face = e.attributeValue("face", true);
                if (face != null && face.length() > 0) {
                    f.font = face.split(",")[0].trim();
                }
                String size = e.attributeValue("size", true);
                if (size != null) {
                    f.size = fontSizeOf(size);
                }
                break;
            default:
                break;
        }
        String style = styleOf(e, name);
        if (style != null) {
            String weight = cssValue(style, "font-weight");
            if (weight != null) {
                f.bold = weight.equalsIgnoreCase("bold") || weight.equalsIgnoreCase("bolder")
                        || weight.matches("[6-9]00");
            }
            String fontStyle = cssValue(style, "font-style");
            if (fontStyle != null) {
                f.italic = fontStyle.equalsIgnoreCase("italic") || fontStyle.equalsIgnoreCase("oblique");
            }
            String decoration = cssValue(style, "text-decoration");
            if (decoration != null) {
                String d = decoration.toLowerCase(Locale.ROOT);
                f.underline = d.contains("underline");
                f.strike = d.contains("line-through");
            }
            // the kinds ExportContext.writeTextAttributes writes beside text-decoration
            int underline = Arrays.asList(ExportContext.UNDERLINES).indexOf(cssValue(style, "text-underline"));
            if (f.underline && underline > 0) {
                f.underlineType = underline;
            }
            f.doubleStrike = f.strike && "double-strike".equals(cssValue(style, "mso-text-decoration"));
            Color highlight = HtmlUtils.parseColor(cssValue(style, "mso-highlight"));
            if (highlight != null) {
                f.highlight = highlight;
            }
            // the case, spacing, visibility and width it writes, read as SlideXmlReader reads the first two
            if ("small-caps".equals(cssValue(style, "font-variant"))) {
                f.caps = 1;
            }
            if ("uppercase".equals(cssValue(style, "text-transform"))) {
                f.caps = 2;
            }
            String spacing = cssValue(style, "letter-spacing");
            if (spacing != null) {
                f.spacing = HtmlUtils.parseCssLength(spacing);
            }
            f.hidden |= "all".equals(cssValue(style, "mso-hide"));
            String width = cssValue(style, "mso-font-width");
            if (width != null && width.matches("\\d+%")) {
                f.zoom = Integer.parseInt(width.substring(0, width.length() - 1)) / 100f;
            }
            Color c = HtmlUtils.parseColor(cssValue(style, "color"));
            if (c != null) {
                f.color = c;
            }
            String size = cssValue(style, "font-size");
            if (size != null) {
                float points = lengthOf(size);
                if (points > 0) {
                    f.size = points;
                }
            }
            String family = cssValue(style, "font-family");
            if (family != null && family.length() > 0) {
                // DefaultIValue writes a quote in a style attribute as the CSS escape \0022 (\0027)
                f.font = family.split(",")[0].trim().replace("\\0022", "").replace("\\0027", "").replace("'", "").replace("\"", "");
            }
        }
        return f;
    }

    /**
     * The declarations of an element: its own style attribute, then its class rule, then its element rule (cssValue takes
     * the first declaration of a property, so the element's own win).
     */
    private String styleOf(Element e, String name) {
        String style = e.attributeValue("style", true);
        for (String rule : new String[] {classRules.get(e.attributeValue("class", true)), classRules.get(name)}) {
            if (rule != null) {
                style = style == null ? rule : style + ";" + rule;
            }
        }
        return style;
    }

    /**
     * A block's indents, spacing and line height as ExportContext.writeParagraphFormat writes them (points; text-indent
     * negative for a hanging indent; line-height 150%, 200%, n% or points at least/exactly), its pagination, and its heading
     * level (h1-h6, or mso-outline-level as the heading rules of ExportContext.addStyleIdRules give it); null when it has none.
     */
    private ESimpleAttributeSet paragraphFormatOf(Element e, String name) {
        String style = styleOf(e, name);
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        String level = name.matches("h[1-6]") ? name.substring(1) : cssValue(style, "mso-outline-level");
        if (level != null && level.matches("[1-9]")) {
            styles.setParaLevel(attrs, Integer.parseInt(level));
        }
        if (style == null) {
            return attrs.getAttributeCount() > 0 ? attrs : null;
        }
        String left = cssValue(style, "margin-left");
        if (left != null) {
            styles.setParaLeftIndent(attrs, lengthOf(left));
        }
        String right = cssValue(style, "margin-right");
        if (right != null) {
            styles.setParaRightIndent(attrs, lengthOf(right));
        }
        String indent = cssValue(style, "text-indent");
        if (indent != null) {
            float points = lengthOf(indent);
            styles.setParaSpecialIndentType(attrs, points > 0 ? 1 : points < 0 ? 2 : 0);
            styles.setParaSpecialIndentValue(attrs, points);
        }
        String before = cssValue(style, "margin-top");
        if (before != null) {
            styles.setParaBeforeSpace(attrs, lengthOf(before));
        }
        String after = cssValue(style, "margin-bottom");
        if (after != null) {
            styles.setParaAfterSpace(attrs, lengthOf(after));
        }
        String line = cssValue(style, "line-height");
        if (line != null && line.matches("\\d+(\\.\\d+)?%")) {
            float percent = Float.parseFloat(line.substring(0, line.length() - 1));
            styles.setParaLineSpaceType(attrs, percent == 150 ? 1 : percent == 200 ? 2 : 5);
            styles.setParaLineSpaceValue(attrs, percent == 150 || percent == 200 ? 1 : percent / 100);
        } else if (line != null && line.endsWith("pt")) {
            styles.setParaLineSpaceType(attrs, "exactly".equals(cssValue(style, "mso-line-height-rule")) ? 4 : 3);
            styles.setParaLineSpaceValue(attrs, HtmlUtils.parseLengthPoints(line));
        }
        // the pagination ExportContext.writeParagraphFormat writes: keep with next, keep lines together, page break before
        if ("avoid".equalsIgnoreCase(cssValue(style, "page-break-after"))) {
            styles.setInSamePageWithNextPara(attrs, true);
        }
        if ("avoid".equalsIgnoreCase(cssValue(style, "page-break-inside"))) {
            styles.setNoNewPageInPara(attrs, true);
        }
        if ("always".equalsIgnoreCase(cssValue(style, "page-break-before"))) {
            styles.setNewPageBeforePara(attrs, true);
        }
        return attrs.getAttributeCount() > 0 ? attrs : null;
    }

    /** An HTML font size (1 to 7, or relative +n/-n to 3) in points. */
    private static float fontSizeOf(String size) {
        float[] points = {7.5F, 10, 12, 13.5F, 18, 24, 36};
        try {
            String s = size.trim();
            int n = s.startsWith("+") || s.startsWith("-") ? 3 + Integer.parseInt(s.replace("+", "")) : Integer.parseInt(s);
            return points[Math.max(1, Math.min(7, n)) - 1];
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void append(String text, Format f) {
        if (pendingSpace != null) {
            Format space = pendingSpace;
            pendingSpace = null;
            insert(" ", space);
        }
        if (text.endsWith(" ")) {
            pendingSpace = f;
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() > 0) {
            insert(text, f);
        }
        lineOpen = true;
        spaceEnded = pendingSpace != null;
    }

    private void insert(String text, Format f) {
        char[] chars = text.toCharArray();
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        if (f.bold) {
            styles.setBold(attrs, true);
        }
        if (f.italic) {
            styles.setItalic(attrs, true);
        }
        if (f.underline) {
            styles.setUnderlineType(attrs, f.underlineType);
        }
        if (f.strike) {
            styles.setStrikeType(attrs, f.doubleStrike ? 2 : 1);
        }
        if (f.highlight != null) {
            styles.setHighlightColor(attrs, f.highlight);
        }
        if (f.script > 0) {
            styles.setScriptType(attrs, f.script);
        }
        if (f.caps > 0) {
            styles.setCapsType(attrs, f.caps);
        }
        if (f.spacing != 0) {
            styles.setCharSpace(attrs, Math.abs(f.spacing));
            styles.setCharSpaceType(attrs, f.spacing > 0 ? 1 : 2);
        }
        if (f.hidden) {
            styles.setHidden(attrs, true);
        }
        if (f.zoom > 0) {
            styles.setCharZoom(attrs, f.zoom);
        }
        if (f.color != null) {
            styles.setFontColor(attrs, f.color);
        }
        if (f.size > 0) {
            styles.setFontSize(attrs, f.size);
        }
        if (f.font != null) {
            styles.setLatinName(attrs, f.font);
            styles.setAsiaName(attrs, f.font);
        }
        if (f.link != null) {
            styles.setHyperLink(attrs, f.link);
        }
        if (f.shape != null) {
            styles.setAutoshape(attrs, f.shape);
        }
        if (cellLeaves != null) {
            cellLeaves.add(ElementFactory.newText(document, attrs, chars));
        } else {
            TextUtils2.insertText(document, offset, chars, attrs);
            document.setLeafAttributes(offset, chars.length, attrs);
            offset += chars.length;
            markEnded = false;
        }
    }

    /** Ends the open paragraph, if any, and gives it its alignment. */
    private void endParagraph() {
        if (!lineOpen) {
            return;
        }
        pendingSpace = null;
        if (cellLeaves != null) {
            // a paragraph of the cell being read, ending with its mark
            cellLeaves.add(ElementFactory.newText(document, null, new char[] {'\n'}));
            ESimpleAttributeSet attrs = paragraphAttributes();
            if (attrs != null) {
                List<List<List<Element2>>> row = tableRows.get(tableRows.size() - 1);
                cellFormats.add(new Object[] {tableRows.size() - 1, row.size() - 1, cellParagraphs.size(), attrs});
            }
            cellParagraphs.add(cellLeaves);
            cellLeaves = new ArrayList<>();
            paragraphAlign = -1;
            paragraphFormat = null;
            lineOpen = false;
            return;
        }
        TextUtils2.insertText(document, offset, new char[]{'\n'}, null);
        offset++;
        markEnded = true;
        ESimpleAttributeSet attrs = paragraphAttributes();
        if (attrs != null) {
            document.setParagraphAttributes(paragraphStart, offset - paragraphStart, attrs);
        }
        paragraphStart = offset;
        paragraphAlign = -1;
        paragraphFormat = null;
        lineOpen = false;
    }

    /** The open paragraph's alignment and block format, or null when it has neither. */
    private ESimpleAttributeSet paragraphAttributes() {
        if (paragraphAlign < 0 && paragraphFormat == null) {
            return null;
        }
        ESimpleAttributeSet attrs = paragraphFormat != null ? paragraphFormat : new ESimpleAttributeSet();
        if (paragraphAlign >= 0) {
            styles.setParaAlignType(attrs, paragraphAlign);
        }
        return attrs;
    }

    @Override
    public DoorsWorkbook getBinder() {
        return binder;
    }

    @Override
    public void prepareBuild() {
    }

    @Override
    public void finishBuild() {
    }

    /**
     * The kind of document read, as the readers report it: 15, an HTML text document, or 17, a
     * sheet's page read as a workbook (the clipboard converter pastes kinds 15 and 16 as text, 17
     * as a sheet).
     */
    @Override
    public int getPartCount() {
        return kind;
    }

    public void setClipboardMode(boolean clipboardMode) {
        this.clipboardMode = clipboardMode;
    }

    public void setCutMode(boolean cutMode) {
        this.cutMode = cutMode;
    }

    /** The offset where the read text starts in the document. */
    public long getStartOffset() {
        return startOffset;
    }

    /** The offset just after the read text. */
    public long getEndOffset() {
        return endOffset;
    }

    @Override
    public void dispose() {
        file = null;
        document = null;
    }
}

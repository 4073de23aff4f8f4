package emo.fc.html;

import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import app.formula.parser.FormulaParser2;
import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import com.cydetia.swing.text.Style;
import emo.commonkit.CellFactory;
import emo.commonkit.ClassFactory;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;
import emo.doors.object.FormulaCommonError;
import emo.fc.biff.CellRecordReader;
import emo.fc.util.NumberTextUtil;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss1.data.Formula;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlImporter implements IProcessor, HtmlCellHandler {
    private String[][] cellGrid;
    private ShapeObject[][] cellObjects;
    private boolean inTable;
    private DoorsSheet cellTarget;
    private Hashtable<Integer, Integer> cellSpanEndRows;
    private Hashtable<Integer, Integer> rowSpanEndColumns;
    private Hashtable<Integer, Integer> rowSpanStarts;
    private Hashtable<Integer, Integer> cellSpanEndColumns;
    private Color[] palette;
    private Vector<String> arrayRanges;
    private SpreadsheetBook book;
    private CellAttrSource attrIndexer;
    private DoorsSheet auxRange;
    private String baseUrl;
    private Document2 document;
    private Worksheet sheet;
    private boolean autoFit;
    private CellRecordReader cellMerger;
    private DoorsSheet auxSheet;
    private int fontIndex;
    private boolean hasColumnInfo;
    private TagRegistry cellParser;
    private boolean hasFormulas;
    private int defaultColWidth;
    private int cellObjectValue;
    private int currentRow;
    private int colIndex;
    private int[] colIndexes;
    private boolean skipCell;
    private Hashtable<Integer, CellModel> cellCache;
    private String borderStyleNames;
    private Vector<SheetFormula> formulaList;
    private int cellCounter = 0;
    private Hashtable<String, DCellAttr> classAttrs = new Hashtable<>();
    private Hashtable<String, Integer> classIndexes = new Hashtable<>();
    private boolean hasFormat = false;
    private ImportContext context;
    private String currentClass;
    private boolean cancelled;
    private Vector<String> texts;
    private Vector<AttributeSet2> cellStyles;
    private Hashtable<Object, Style> styleMap;
    private WStyleSheet styleSheet;

    /**
     * Reads one table cell element into the sheet at the current row and column.
     */
    private void readCell(Node node, DCellAttr parentAttr, boolean nested, boolean skipEmpty) throws Exception {
        Element element = (Element) node;
        skipCell = false;
        SheetFormula parsedFormula = null;
        if (!cancelled) {
            String formulaText = element.attributeValue("fmla", false);
            if (formulaText != null) {
                try {
                    Object parsed = sheet.parse(formulaText, this.currentRow, this.colIndex);
                    if (parsed instanceof SheetFormula) {
                        hasFormulas = true;
                        parsedFormula = (SheetFormula) parsed;
                        try {
                            String arrayRange = element.attributeValue("arrayrange", false);
                            if (arrayRange != null) {
                                parsedFormula.setFormulaType(2);
                                registerRange(arrayRange, parsedFormula);
                            }
                        } catch (Exception e) {
                            // the formula is kept without its array range
                        }
                    }
                } catch (Exception e) {
                    // an unparsable formula leaves the cell without one
                }
            }
        }
        SheetFormula cellFormula = (this.formulaList != null || hasColumnInfo) && parsedFormula == null
                ? createFormula() : parsedFormula;
        String errorText = element.attributeValue("err", false);
        Object value = errorText != null ? FormulaCommonError.getError(errorCodeOf(errorText)) : null;
        String valign = element.attributeValue("valign", false);
        if (valign != null && valign.length() > 2) {
            applyVerAlign(parentAttr, valign);
        }
        String classAttr = element.attributeValue("class", false);
        String className;
        int styleIndex;
        if (classAttr != null) {
            className = classAttr.toLowerCase();
            styleIndex = registerStyle(resolveAttr(className, parentAttr));
        } else {
            styleIndex = registerStyle(parentAttr);
            className = "";
        }
        if (styleIndex == -1) {
            styleIndex = -2;
        }
        String numText = element.attributeValue("num", false);
        boolean isNumber;
        if (numText != null) {
            isNumber = true;
        } else {
            isNumber = false;
        }
        if (isNumber && (numText.length() != 4 || !"true".equals(numText))) {
            double number = NumberUtil2.parseDouble(NumberTextUtil.normalize(numText), 0.0);
            long whole = (long) number;
            value = whole == number ? (double) Long.valueOf(whole).longValue() : Double.valueOf(number).doubleValue();
        }
        String strText = element.attributeValue("str", false);
        if (strText != null && strText.length() > 0 && strText.charAt(0) == '\'') {
            DCellAttr apostropheAttr = resolveAttr(className, parentAttr);
            apostropheAttr.isApostrophe = true;
            apostropheAttr.setApostrophe = true;
            styleIndex = attrIndexer.getAttrIndex(apostropheAttr);
        }
        String colspanText = element.attributeValue("colspan", false);
        int colspan;
        if (colspanText != null) {
            colspan = NumberUtil2.parseInt(colspanText);
        } else {
            colspan = 1;
        }
        String rowspanText = element.attributeValue("rowspan", false);
        int rowspan;
        if (rowspanText != null) {
            rowspan = NumberUtil2.parseInt(rowspanText);
        } else {
            rowspan = 1;
        }
        boolean fitColumnWidth;
        if (sheet.getColumnHeader(this.colIndex) == null) {
            String widthText = element.attributeValue("width", true);
            if (!HtmlUtils.isNotEmpty(widthText)) {
                fitColumnWidth = true;
            } else {
                int width = NumberUtil2.parseSize(widthText, defaultColWidth);
                if (width > sheet.getColumnWidth(this.colIndex)) {
                    sheet.setColumnWidth(this.colIndex, width, false);
                }
                fitColumnWidth = false;
            }
        } else {
            fitColumnWidth = false;
        }
        String styleText = element.attributeValue("STYLE", true);
        boolean ignoreSpan;
        int rightBorderStyle;
        int innerStyle;
        if (styleText != null) {
            AttributeSet declaration = styleSheet.getDeclaration(styleText, true);
            String msoIgnore = (String) declaration.getAttribute("mso-ignore");
            if (msoIgnore != null && (msoIgnore.indexOf("colspan") != -1 || msoIgnore.indexOf("colspan-rowspan") != -1)) {
                ignoreSpan = true;
            } else {
                ignoreSpan = false;
            }
            String borderRight = (String) declaration.getAttribute("border-right");
            if ((borderRight == null || borderRight.length() == 4 && "none".equalsIgnoreCase(borderRight))
                    && (borderRight != null || colspan != 2 || rowspan != 1)) {
                rightBorderStyle = -1;
                innerStyle = -1;
            } else {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                if (colspan > 1 && rowspan == 1) {
                    updated.lbType = -1;
                    innerStyle = registerStyle(updated);
                } else {
                    innerStyle = -1;
                }
                applyBorderSide(2, updated, borderRight);
                rightBorderStyle = registerStyle(updated);
            }
            String fontWeight = (String) declaration.getAttribute("font-weight");
            if (fontWeight != null) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                if ("700".equals(fontWeight) || "bold".equals(fontWeight)) {
                    updated.setBold(true);
                }
                styleIndex = registerStyle(updated);
            }
            String numberFormat = (String) declaration.getAttribute("vnd.ms-excel.numberformat");
            if (numberFormat == null) {
                numberFormat = (String) declaration.getAttribute("mso-number-format");
            }
            if (numberFormat != null) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                setNumberFormat(updated, numberFormat);
                styleIndex = registerStyle(updated);
            }
            String background = (String) declaration.getAttribute("background-color");
            if ((background == null ? (String) declaration.getAttribute("background") : background) != null) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                applyBackground(updated, declaration);
                styleIndex = registerStyle(updated);
            }
            String textAlign = (String) declaration.getAttribute("text-align");
            if (textAlign != null) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                setHorizontalAlign(updated, textAlign);
                styleIndex = registerStyle(updated);
            }
            String fontSize = (String) declaration.getAttribute("font-size");
            if (fontSize != null) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                applyFontSize(updated, fontSize);
                styleIndex = registerStyle(updated);
            }
            String color = (String) declaration.getAttribute("color");
            if (color != null) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                applyFontColor(updated, color);
                styleIndex = registerStyle(updated);
            }
            String wrap = (String) declaration.getAttribute("white-space");
            if (!HtmlUtils.isNotEmpty(wrap)) {
                wrap = (String) declaration.getAttribute("word-break");
            }
            if (HtmlUtils.isNotEmpty(wrap)) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current != null) {
                    updated = (DCellAttr) current.clone();
                } else {
                    updated = new DCellAttr();
                }
                applyWrap(updated, wrap);
                styleIndex = registerStyle(updated);
            }
            String cssWidth = (String) declaration.getAttribute("width");
            if (HtmlUtils.isNotEmpty(cssWidth) && !cssWidth.endsWith("%") && declaration.getAttribute("colspan") == null
                    && element.attributeValue("colspan") == null) {
                String lowerWidth = cssWidth.toLowerCase();
                int width;
                if (lowerWidth.endsWith("px")) {
                    width = NumberUtil2.parseSize(lowerWidth.replaceAll("px", ""), defaultColWidth);
                } else {
                    width = (int) (HtmlUtils.parseCssLengthOr(lowerWidth, defaultColWidth) * Units.LENGTH_FACTOR);
                }
                if (sheet.getColumnHeader(this.colIndex) == null || width > sheet.getColumnWidth(this.colIndex)) {
                    sheet.setColumnWidth(this.colIndex, width, true);
                }
            }
            DCellAttr current = attrIndexer.getCellAttr(styleIndex);
            DCellAttr updated;
            if (current != null) {
                updated = (DCellAttr) current.clone();
            } else {
                updated = new DCellAttr();
            }
            applyBorders(updated, declaration);
            styleIndex = registerStyle(updated);
        } else {
            innerStyle = -1;
            ignoreSpan = false;
            rightBorderStyle = -1;
        }
        String bgcolor = element.attributeValue("bgcolor", false);
        if (bgcolor != null) {
            Color color = HtmlUtils.parseColor(bgcolor);
            if (color != null) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                updated.setBackground(book, color);
                styleIndex = attrIndexer.getAttrIndex(updated);
            }
        }
        String alignText = element.attributeValue("align", false);
        List children = element.content(false);
        if (isNumber && cancelled || children == null || children.size() < 2) {
            int linkIndex;
            if (value == null) {
                Object textValue;
                String text;
                if (children != null) {
                    int index = children.size();
                    linkIndex = -1;
                    text = null;
                    while (--index >= 0) {
                        Node child = (Node) children.get(index);
                        if (child.getNodeType() == 3) {
                            text = child.getText();
                            if (!nested && !isNumber && isNumericText(text)) {
                                isNumber = true;
                            }
                            continue;
                        }
                        String name = child.getName();
                        if (name != null) {
                            int length = name.length();
                            if (length == 1) {
                                if ("A".equals(name)) {
                                    Element link = (Element) child;
                                    HyperLink hyperLink = createHyperLink(0, auxSheet, link.attributeValue("href", false),
                                            link.attributeValue("title", false), null);
                                    if (hyperLink != null) {
                                        linkIndex = auxSheet.getRowLength(30);
                                        auxSheet.setCellObjectForFC(30, linkIndex, hyperLink);
                                        styleIndex = applyHyperlinkStyle(styleIndex);
                                    }
                                    List linkChildren = link.content(false);
                                    if (linkChildren != null) {
                                        for (int i = 0; i < linkChildren.size(); i++) {
                                            Node linkChild = (Node) linkChildren.get(i);
                                            String childName = linkChild.getName();
                                            if ("font".equalsIgnoreCase(childName)) {
                                                String runText = linkChild.getText();
                                                if (runText == null || runText.length() <= 0) {
                                                    continue;
                                                }
                                                texts.addElement(runText);
                                            } else {
                                                if ("SPAN".equals(childName)) {
                                                    collectTextRuns(((Element) linkChild).content(false),
                                                            (DCellAttr) resolveAttr(className, parentAttr).clone());
                                                    continue;
                                                }
                                                if (linkChild.getNodeType() != 3) {
                                                    if (linkChild.getNodeType() == 1
                                                            && TagRegistry.isSupportedTag(linkChild.getName(), false)) {
                                                        TagRegistry registry = this.cellParser;
                                                        if (registry == null) {
                                                            (this.cellParser = new TagRegistry(null, styleSheet, context, -1))
                                                                    .setPalette(palette);
                                                        } else {
                                                            registry.reset(null, styleSheet, context, -1);
                                                        }
                                                        this.cellParser.setPosition(this.currentRow, this.colIndex);
                                                        this.cellParser.setSheet(sheet, baseUrl);
                                                        this.cellParser.process((Element) linkChild, 1, false);
                                                    }
                                                    continue;
                                                }
                                                String runText = linkChild.getText();
                                                if (runText == null || runText.length() <= 0) {
                                                    continue;
                                                }
                                                texts.addElement(runText);
                                            }
                                            cellStyles.addElement(toAttributeSet(
                                                    (DCellAttr) resolveAttr(className, parentAttr).clone(), document));
                                        }
                                        if (texts.size() > 1) {
                                            value = buildComposeElement();
                                        } else if (texts.size() == 1) {
                                            text = texts.elementAt(0);
                                            if (!isNumber && isNumericText(text)) {
                                                isNumber = true;
                                            }
                                        }
                                        texts.clear();
                                        cellStyles.clear();
                                    } else {
                                        text = child.getText();
                                    }
                                } else if ("S".equals(name)) {
                                    text = child.getText();
                                    DCellAttr strikeAttr = (DCellAttr) resolveAttr(className, parentAttr).clone();
                                    strikeAttr.hasDelLine = true;
                                    strikeAttr.delLineType = 1;
                                    styleIndex = applyScriptStyle((Element) child, strikeAttr);
                                } else if ("B".equalsIgnoreCase(name)) {
                                    text = child.getText();
                                    DCellAttr current;
                                    if (className != null && className.length() > 0) {
                                        current = resolveAttr(className, parentAttr);
                                    } else if (styleIndex > -1) {
                                        current = attrIndexer.getCellAttr(styleIndex);
                                    } else {
                                        current = null;
                                    }
                                    DCellAttr boldAttr;
                                    if (current != null) {
                                        boldAttr = (DCellAttr) current.clone();
                                    } else {
                                        boldAttr = new DCellAttr();
                                    }
                                    boldAttr.isBold = true;
                                    boldAttr.setBold(true);
                                    styleIndex = registerStyle(boldAttr);
                                } else if ("p".equalsIgnoreCase(name)) {
                                    Element paragraph = (Element) child;
                                    String paragraphClass = paragraph.attributeValue("class");
                                    DCellAttr paragraphAttr = resolveAttr(className, parentAttr);
                                    paragraphAttr.add(parentAttr);
                                    if (paragraphClass != null) {
                                        paragraphAttr.add(resolveAttr(paragraphClass, parentAttr));
                                        styleIndex = registerStyle(paragraphAttr);
                                    }
                                    List paragraphChildren = paragraph.content(false);
                                    if (paragraphChildren != null && paragraphChildren.size() > 0) {
                                        boolean spanClassApplied = false;
                                        for (int i = 0; i < paragraphChildren.size(); i++) {
                                            Node part = (Node) paragraphChildren.get(i);
                                            if (part.getNodeType() == 3) {
                                                text = child.getText();
                                                if (!isNumber && isNumericText(text)) {
                                                    isNumber = true;
                                                }
                                            } else if (part.getNodeType() == 1) {
                                                Element partElement = (Element) part;
                                                String partName = partElement.getName();
                                                if ("SPAN".equalsIgnoreCase(partName)) {
                                                    String spanClass = partElement.attributeValue("class");
                                                    if (spanClass != null && !spanClassApplied) {
                                                        paragraphAttr.add(resolveAttr(spanClass, parentAttr));
                                                        styleIndex = registerStyle(paragraphAttr);
                                                        spanClassApplied = true;
                                                    }
                                                    if (partElement.hasContent()) {
                                                        List spanChildren = partElement.content(false);
                                                        int spanIndex = spanChildren.size();
                                                        boolean hasBold = false;
                                                        while (--spanIndex >= 0) {
                                                            Object spanChild = spanChildren.get(spanIndex);
                                                            if (spanChild instanceof Element) {
                                                                Element bold = (Element) spanChild;
                                                                if ("B".equalsIgnoreCase(bold.getName())) {
                                                                    text = text != null ? text + bold.getText()
                                                                            : bold.getText();
                                                                    paragraphAttr.isBold = true;
                                                                    paragraphAttr.setBold(true);
                                                                    styleIndex = registerStyle(paragraphAttr);
                                                                    hasBold = true;
                                                                }
                                                            }
                                                        }
                                                        if (hasBold) {
                                                            continue;
                                                        }
                                                    }
                                                    text = text != null ? text + partElement.getText()
                                                            : partElement.getText();
                                                } else if ("B".equalsIgnoreCase(partName)) {
                                                    text = text != null ? text + partElement.getText()
                                                            : partElement.getText();
                                                    paragraphAttr.isBold = true;
                                                    paragraphAttr.setBold(true);
                                                    styleIndex = registerStyle(paragraphAttr);
                                                } else if ("font".equalsIgnoreCase(partName)) {
                                                    text = text != null ? text + partElement.getText()
                                                            : partElement.getText();
                                                    styleIndex = applyFontElement(partElement, paragraphAttr);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (length == 3) {
                                if ("SUP".equals(name)) {
                                    text = child.getText();
                                    DCellAttr scriptAttr = (DCellAttr) resolveAttr(className, parentAttr).clone();
                                    scriptAttr.hasSupSub = true;
                                    scriptAttr.supSub = 1;
                                    styleIndex = applyScriptStyle((Element) child, scriptAttr);
                                } else if ("SUB".equals(name)) {
                                    text = child.getText();
                                    DCellAttr scriptAttr = (DCellAttr) resolveAttr(className, parentAttr).clone();
                                    scriptAttr.hasSupSub = true;
                                    scriptAttr.supSub = 2;
                                    styleIndex = applyScriptStyle((Element) child, scriptAttr);
                                } else if ("IMG".equals(name)) {
                                    insertImage((Element) child);
                                } else if ("DIV".equals(name)) {
                                    Element div = (Element) child;
                                    String divClass = div.attributeValue("class");
                                    if (divClass != null) {
                                        className = divClass;
                                    }
                                    DCellAttr divAttr = (DCellAttr) resolveAttr(className, parentAttr).clone();
                                    String divAlign = div.attributeValue("align", true);
                                    if (divAlign != null) {
                                        setHorizontalAlign(divAttr, divAlign);
                                        styleIndex = registerStyle(divAttr);
                                    }
                                    text = child.getText();
                                    if (child.getNodeType() == 1) {
                                        if (text == null) {
                                            readNestedElement(div, nested, skipEmpty);
                                        } else {
                                            List divChildren = div.content(false);
                                            if (divChildren != null) {
                                                for (int i = 0; i < divChildren.size(); i++) {
                                                    String divChildName = ((Node) divChildren.get(i)).getName();
                                                    if ("strong".equalsIgnoreCase(divChildName)) {
                                                        divAttr.isBold = true;
                                                        divAttr.setBold(true);
                                                        styleIndex = registerStyle(divAttr);
                                                    } else if (!"SPAN".equalsIgnoreCase(divChildName)) {
                                                        if ("A".equals(divChildName)) {
                                                            Element anchor = (Element) divChildren.get(i);
                                                            HyperLink hyperLink = createHyperLink(0, auxSheet,
                                                                    anchor.attributeValue("href", false),
                                                                    anchor.attributeValue("title", false), null);
                                                            if (hyperLink != null) {
                                                                linkIndex = auxSheet.getRowLength(30);
                                                                auxSheet.setCellObjectForFC(30, linkIndex, hyperLink);
                                                                styleIndex = applyHyperlinkStyle(styleIndex);
                                                            }
                                                        } else if (((Node) divChildren.get(i)).getNodeType() == 1) {
                                                            readNestedElement(div, nested, skipEmpty);
                                                            text = null;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (length == 4) {
                                    if ("FONT".equalsIgnoreCase(name)) {
                                        if (child.getNodeType() == 1) {
                                            text = child.getText();
                                            String fontClass = ((Element) child).attributeValue("class", false);
                                            if (fontClass != null) {
                                                DCellAttr fontAttr = (DCellAttr) attrIndexer.getCellAttr(styleIndex).clone();
                                                applyClassStyle(fontAttr, "." + fontClass);
                                                styleIndex = registerStyle(fontAttr);
                                            }
                                        }
                                    } else if ("FORM".equalsIgnoreCase(name)) {
                                        List formChildren = ((Element) child).content(false);
                                        if (formChildren != null && formChildren.size() > 0) {
                                            for (int i = 0; i < formChildren.size(); i++) {
                                                Node formChild = (Node) formChildren.get(i);
                                                if (formChild.getNodeType() == 1
                                                        && formChild.getName().equalsIgnoreCase("DIV")) {
                                                    readNestedElement((Element) formChild, nested, skipEmpty);
                                                }
                                            }
                                        }
                                    } else if ("RUBY".equals(name)) {
                                        List rubyChildren = ((Element) child).content(false);
                                        int rubySize = rubyChildren != null ? rubyChildren.size() : 0;
                                        if (rubyChildren != null && rubySize > 0) {
                                            // the base text is the first text node
                                            for (int i = 0; i < rubySize; i++) {
                                                Node rubyChild = (Node) rubyChildren.get(i);
                                                if (rubyChild.getNodeType() == 3) {
                                                    text = rubyChild.getStringValue();
                                                    break;
                                                }
                                            }
                                        }
                                    } else if ("SPAN".equals(name)) {
                                        Element span = (Element) child;
                                        if (span.elements() != null) {
                                            DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                                            DCellAttr spanAttr = current != null ? (DCellAttr) current.clone()
                                                    : new DCellAttr();
                                            collectTextRuns(span.content(false), spanAttr);
                                            if (texts.size() > 1) {
                                                value = buildComposeElement();
                                            } else if (texts.size() == 1) {
                                                text = texts.elementAt(0);
                                            }
                                            texts.clear();
                                            cellStyles.clear();
                                        }
                                    }
                                }
                                if (length == 5) {
                                    if ("TABLE".equals(name)) {
                                        DCellAttr current;
                                        if (className != null && className.length() > 0) {
                                            current = resolveAttr(className, parentAttr);
                                        } else if (styleIndex > -1) {
                                            current = attrIndexer.getCellAttr(styleIndex);
                                        } else {
                                            current = null;
                                        }
                                        DCellAttr tableAttr = current != null ? (DCellAttr) current.clone()
                                                : new DCellAttr();
                                        Element table = (Element) child;
                                        readTable(table, registerStyle(applyTableAttrs(table, tableAttr)), true, skipEmpty);
                                        return;
                                    }
                                    if ("LABEL".equals(name) && child.getNodeType() == 1) {
                                        text = child.getText();
                                        String labelClass = ((Element) child).attributeValue("class", false);
                                        if (labelClass != null) {
                                            DCellAttr labelAttr = (DCellAttr) attrIndexer.getCellAttr(styleIndex).clone();
                                            applyClassStyle(labelAttr, "." + labelClass);
                                            styleIndex = registerStyle(labelAttr);
                                        }
                                    }
                                }
                                if (length == 6 && "strong".equalsIgnoreCase(name)) {
                                    text = child.getText();
                                    DCellAttr current;
                                    if (className != null && className.length() > 0) {
                                        current = resolveAttr(className, parentAttr);
                                    } else if (styleIndex > -1) {
                                        current = attrIndexer.getCellAttr(styleIndex);
                                    } else {
                                        current = null;
                                    }
                                    DCellAttr boldAttr;
                                    if (current != null) {
                                        boldAttr = (DCellAttr) current.clone();
                                    } else {
                                        boldAttr = new DCellAttr();
                                    }
                                    boldAttr.isBold = true;
                                    boldAttr.setBold(true);
                                    styleIndex = registerStyle(boldAttr);
                                }
                                if (child.getNodeType() == 1 && TagRegistry.isSupportedTag(name, false)) {
                                    TagRegistry registry = this.cellParser;
                                    if (registry == null) {
                                        (this.cellParser = new TagRegistry(null, styleSheet, context, -1)).setPalette(palette);
                                    } else {
                                        registry.reset(null, styleSheet, context, -1);
                                    }
                                    this.cellParser.setPosition(this.currentRow, this.colIndex);
                                    this.cellParser.setSheet(sheet, baseUrl);
                                    this.cellParser.process((Element) child, 1, false);
                                }
                            }
                        }
                    }
                    textValue = text;
                } else {
                    text = element.getText();
                    textValue = text;
                    linkIndex = -1;
                }
                if (!nested && isNumber && isNumericText(text)) {
                    double parsedNumber = sheet.parseNumber(text, sheet, 1);
                    if (!isLeadingZeroNumber(text) && !(parsedNumber > 9.9999999999E10)) {
                        long whole = (long) parsedNumber;
                        textValue = whole == parsedNumber ? (double) Long.valueOf(whole).longValue()
                                : Double.valueOf(parsedNumber).doubleValue();
                    }
                    value = textValue;
                } else if (value == null && textValue != null && text.length() > 0) {
                    Number number = sheet.parseNumber(text, sheet, 1);
                    DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                    if (!isLeadingZeroNumber(text) || text.trim().length() <= 1) {
                        if (isNumber && number instanceof Number && !number.equals(Double.NaN)
                                && number.doubleValue() <= 9.9999999999E10) {
                            value = number;
                        } else if (current == null || !current.hasNumber) {
                            try {
                                double parsedTime = sheet.parseTime(text);
                                if (!nested && !Double.isNaN(parsedTime)) {
                                    DCellAttr dateAttr;
                                    if (current != null) {
                                        dateAttr = (DCellAttr) current.clone();
                                    } else {
                                        dateAttr = new DCellAttr();
                                    }
                                    dateAttr.hasNumber = true;
                                    dateAttr.numberIndex = 4;
                                    dateAttr.numberFormat = (long) parsedTime == parsedTime ? "yyyy-m-d;@"
                                            : "yyyy-m-d h:mm AM/PM;@";
                                    styleIndex = registerStyle(dateAttr);
                                    value = parsedTime;
                                } else {
                                    value = text.equals("") ? null : textValue;
                                }
                            } catch (Exception e) {
                                value = textValue;
                            }
                        } else {
                            value = textValue;
                        }
                    } else {
                        value = textValue;
                    }
                }
            } else {
                linkIndex = -1;
                if (isNumber && children != null) {
                    for (int index = children.size() - 1; index >= 0; index--) {
                        Node child = (Node) children.get(index);
                        String name = child.getName();
                        if (name == null) {
                            continue;
                        }
                        int length = name.length();
                        if (length == 1) {
                            if ("S".equals(name)) {
                                DCellAttr strikeAttr = (DCellAttr) resolveAttr(className, parentAttr).clone();
                                strikeAttr.hasDelLine = true;
                                strikeAttr.delLineType = 1;
                                styleIndex = applyScriptStyle((Element) child, strikeAttr);
                            } else if ("A".equals(name)) {
                                Element link = (Element) child;
                                HyperLink hyperLink = createHyperLink(0, auxSheet, link.attributeValue("href", false),
                                        link.attributeValue("title", false), null);
                                if (hyperLink != null) {
                                    linkIndex = auxSheet.getRowLength(30);
                                    auxSheet.setCellObjectForFC(30, linkIndex, hyperLink);
                                }
                            }
                        } else if (length == 3) {
                            DCellAttr scriptAttr;
                            if ("SUP".equals(name)) {
                                scriptAttr = (DCellAttr) resolveAttr(className, parentAttr).clone();
                                scriptAttr.hasSupSub = true;
                                scriptAttr.supSub = 1;
                            } else {
                                if (!"SUB".equals(name)) {
                                    continue;
                                }
                                scriptAttr = (DCellAttr) resolveAttr(className, parentAttr).clone();
                                scriptAttr.hasSupSub = true;
                                scriptAttr.supSub = 2;
                            }
                            styleIndex = applyScriptStyle((Element) child, scriptAttr);
                        }
                    }
                }
            }
            if (alignText != null) {
                DCellAttr current = attrIndexer.getCellAttr(styleIndex);
                DCellAttr updated;
                if (current == null) {
                    updated = new DCellAttr();
                } else {
                    updated = (DCellAttr) current.clone();
                }
                setHorizontalAlign(updated, alignText);
                styleIndex = attrIndexer.getAttrIndex(updated);
            }
            CellModel cell;
            if (cellFormula == null) {
                if (styleIndex < 0 && value == null) {
                    cell = null;
                } else {
                    if (value instanceof String) {
                        String lower = value.toString().toLowerCase();
                        if ("true".equals(lower)) {
                            value = Boolean.TRUE;
                        } else if ("false".equals(lower)) {
                            value = Boolean.FALSE;
                        } else if (lower != null && lower.startsWith("=")) {
                            Object formula = FormulaParser2.parse(lower, sheet, 0, 0);
                            if (formula != null && formula instanceof Formula) {
                                hasFormulas = true;
                                value = formula;
                            }
                        }
                    }
                    if (linkIndex < 0) {
                        cell = CellFactory.createCell(value, styleIndex);
                    } else {
                        cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell", value, styleIndex);
                        cell.setExtAttrValue(32715, linkIndex);
                    }
                }
            } else {
                cellFormula.setValue(value instanceof ComposeElement ? ((ComposeElement) value).getText() : value);
                if (styleIndex >= 0) {
                    if (linkIndex >= 0) {
                        cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell", cellFormula, styleIndex);
                        cell.setExtAttrValue(32715, linkIndex);
                    } else {
                        cell = (CellModel) ClassFactory.newInstance("emo.ss1.FormattedCell", cellFormula, styleIndex);
                    }
                } else if (linkIndex >= 0) {
                    cell = (CellModel) ClassFactory.newInstance("emo.ss1.ExtendedCell", cellFormula, styleIndex);
                    cell.setExtAttrValue(32715, linkIndex);
                } else {
                    cell = (CellModel) ClassFactory.newInstance("emo.ss1.Cell", cellFormula);
                }
            }
            if (skipCell) {
                cellCounter++;
                this.colIndex += colspan;
                return;
            }
            int span;
            if (!nested) {
                // fill the columns covered by row spans from earlier rows
                Hashtable<Integer, Integer> spanStarts = rowSpanStarts;
                if (spanStarts != null && spanStarts.get(this.currentRow) != null
                        && this.colIndex < rowSpanEndColumns.get(this.currentRow).intValue()) {
                    int endColumn = rowSpanEndColumns.get(this.currentRow).intValue();
                    DCellAttr plainAttr = (DCellAttr) attrIndexer.getCellAttr(styleIndex).clone();
                    plainAttr.hasBottomB = false;
                    plainAttr.hasTopB = false;
                    plainAttr.hasRightB = false;
                    plainAttr.hasLeftB = false;
                    plainAttr.bbType = -1;
                    plainAttr.tbType = -1;
                    plainAttr.rbType = -1;
                    plainAttr.lbType = -1;
                    for (int col = this.colIndex; col < endColumn; col++) {
                        sheet.setCellForRead(this.currentRow, col, getFormattedCell(registerStyle(plainAttr)));
                    }
                    this.colIndex = endColumn;
                }
                Hashtable<Integer, Integer> endColumns = cellSpanEndColumns;
                if (endColumns != null && endColumns.get(cellCounter) != null) {
                    span = cellSpanEndColumns.get(cellCounter).intValue();
                    if (this.currentRow < cellSpanEndRows.get(cellCounter).intValue()) {
                        DCellAttr plainAttr = (DCellAttr) attrIndexer.getCellAttr(styleIndex).clone();
                        plainAttr.hasBottomB = false;
                        plainAttr.hasTopB = false;
                        plainAttr.hasRightB = false;
                        plainAttr.hasLeftB = false;
                        plainAttr.bbType = -1;
                        plainAttr.tbType = -1;
                        plainAttr.rbType = -1;
                        plainAttr.lbType = -1;
                        for (int col = this.colIndex; col < span; col++) {
                            sheet.setCellForRead(this.currentRow, col, getFormattedCell(registerStyle(plainAttr)));
                        }
                        this.colIndex = span;
                        span = colspan;
                    }
                } else {
                    span = colspan;
                }
                cellCounter++;
            } else {
                span = colspan;
            }
            if (cell != null && (!skipEmpty || cell.getCellValue() != null)) {
                sheet.setCellForRead(this.currentRow, this.colIndex, cell);
            }
            if (span > 1) {
                cell = getFormattedCell(styleIndex);
                for (int col = this.colIndex + span - 1; col > this.colIndex; col--) {
                    if (rightBorderStyle > -1) {
                        sheet.setCellForRead(this.currentRow, col, getFormattedCell(rightBorderStyle));
                        rightBorderStyle = -1;
                    } else if (innerStyle > -1) {
                        sheet.setCellForRead(this.currentRow, col, getFormattedCell(innerStyle));
                    } else if (styleIndex >= 0) {
                        try {
                            DCellAttr innerAttr = (DCellAttr) attrIndexer.getCellAttr(styleIndex).clone();
                            innerAttr.hasRightB = false;
                            innerAttr.hasLeftB = false;
                            innerAttr.rbType = -1;
                            innerAttr.lbType = -1;
                            sheet.setCellForRead(this.currentRow, col, getFormattedCell(registerStyle(innerAttr)));
                        } catch (Exception e) {
                            sheet.setCellForRead(this.currentRow, col, cell);
                        }
                    } else {
                        try {
                            sheet.setCellForRead(this.currentRow, col, cell);
                        } catch (Exception e) {
                            sheet.setCellForRead(this.currentRow, col, cell);
                        }
                    }
                }
            }
            if (rowspan > 1) {
                cell = getFormattedCell(styleIndex);
                for (int row = this.currentRow + rowspan - 1; row > this.currentRow; row--) {
                    sheet.setCellForRead(row, this.colIndex, cell);
                }
            }
            if ((span > 1 || rowspan > 1) && !ignoreSpan) {
                DCellAttr mergeAttr;
                try {
                    mergeAttr = (DCellAttr) attrIndexer.getCellAttr(styleIndex).clone();
                } catch (Exception e) {
                    mergeAttr = new DCellAttr();
                }
                applyBorderMerge(rowspan, span, element, mergeAttr);
            }
            if (!skipEmpty || cell == null || cell.getCellValue() != null || this.colIndex == 0) {
                this.colIndex += span;
            }
            return;
        }
        if (alignText != null) {
            DCellAttr current = attrIndexer.getCellAttr(styleIndex);
            DCellAttr updated;
            if (current == null) {
                updated = new DCellAttr();
            } else {
                updated = (DCellAttr) current.clone();
            }
            setHorizontalAlign(updated, alignText);
            styleIndex = attrIndexer.getAttrIndex(updated);
        }
        if (isNumber && children != null && (children.size() == 2 || children.size() == 3) && value != null) {
            for (int i = 1; i >= 0; i--) {
                String name = ((Node) children.get(i)).getName();
                if (name != null && ("SPAN".equals(name) || "font".equalsIgnoreCase(name))) {
                    CellModel cell;
                    if (styleIndex < 0 && value == null) {
                        cell = null;
                    } else if (cellFormula != null) {
                        cell = (CellModel) (styleIndex >= 0
                                ? ClassFactory.newInstance("emo.ss1.FormattedCell", cellFormula, Integer.valueOf(styleIndex))
                                : ClassFactory.newInstance("emo.ss1.Cell", cellFormula));
                    } else {
                        cell = CellFactory.createCell(value, styleIndex);
                    }
                    if (cell != null) {
                        sheet.setCellForRead(this.currentRow, this.colIndex, cell);
                    }
                    if ((colspan > 1 || rowspan > 1) && !ignoreSpan) {
                        applyBorderMerge(rowspan, colspan, element, classAttrs.get(className));
                    }
                    this.colIndex += colspan;
                    return;
                }
            }
        }
        if (!processParagraphCell(element, children, styleIndex, className, cellFormula, rowspan, colspan, ignoreSpan,
                rightBorderStyle, innerStyle, isNumber)) {
            this.colIndex += colspan;
        }
        if (fitColumnWidth) {
            int column;
            if (this.colIndex - colspan > 0) {
                column = this.colIndex - colspan;
            } else {
                column = 0;
            }
            sheet.configColumnWidth(column, this.currentRow, column, this.currentRow);
        }
    }
}
